/*
 * Holds the menu currently shown and the one just replaced, builds each screen's buttons, and
 * tracks the selected level. Each activate method moves the current menu into secondary_menu,
 * calls destroy on it, and installs a freshly built menu. tick advances both menus and scrolls the
 * background texture. setAspectRatio must run first, because button layout uses aspect_ratio and
 * setSelectedLevel uses the timeRecordDisplay it creates.
 */
package selnoria.graphics;

import selnoria.free.LevelProgressHandler;
import selnoria.world.MainMenu;

public class MenuHandler {
	LevelProgressHandler levelHandler;
	private MainMenu menu;
	private MainMenu secondary_menu;
    public VisualQuad menu_bg_scroller;
    private float aspect_ratio;
    private int selected_level;
    /**
     * True while a level is selected, which tells callers to show timeRecordDisplay.
     */
    private boolean displayRecordDisplay = false;
    private TimeLimit timeRecordDisplay;
	
    public MenuHandler( LevelProgressHandler handler) {
    	levelHandler = handler;
    	menu = new MainMenu();
    	secondary_menu = new MainMenu();
        menu_bg_scroller = new VisualQuad( -1.0f,-1.0f, 1.0f, 1.0f);
        menu_bg_scroller.updateTexCoords( 0.0f, 0.3f, 0.0f, 1.0f);	
        
        // -1 means no level is selected.
        selected_level = -1;
    }
    
    public boolean showRecordTime() {
        return displayRecordDisplay;	
    }
    
    public TimeLimit getRecordTimeObject() {
    	return timeRecordDisplay;    	
    }
    
    /**
     * i is a position in buttons, not a button's return value.
     */
    public void menuButtonPressed( int i) {
    	menu.buttons[i].setColor( 0.5f, 0.5f, 0.5f);   
    }
    
    private void addLevelIcons( MainMenu tmp_menu, int start, int num_levels) {
    	for( int i = 0; i < num_levels; i++) {
    		int lvl = start+i;
    		// Icons are laid out 8 per row, 0.25 apart horizontally and 0.5 apart vertically. For
    		// example, offset 9 sits at x = 1*0.25-0.975 = -0.725 and y = -0.5+0.7 = 0.2, and that
    		// button returns its level number.
    		final float x = ((lvl-start)&7) * 0.25f - 0.975f;
    		final float y = ((lvl-start)>>3) * -0.5f + 0.7f;
    		tmp_menu.insertButton( lvl, levelHandler.getLevelStatus( lvl), x, y, x+0.2f, y+0.25f, true, aspect_ratio);
    	}
    	// A final button returning -1 is added below the icons.
    	tmp_menu.insertButton( -1, 4, -0.8f, -0.55f, -0.2f, -0.35f, false, aspect_ratio);
    }
    
    private MainMenu getEasySelection() {
    	MainMenu easy = new MainMenu( );
    	easy.buttonsInTexture( 5);
    	easy.texture_id = TextureManager.TEX_LEVEL_ICONS;
    	addLevelIcons( easy, LevelProgressHandler.EASY_LEVELS_START, LevelProgressHandler.NUM_EASY_LEVELS);  
    	return easy;
    }
    
    private MainMenu getChallengingSelection() {
    	MainMenu challenging = new MainMenu( );
    	challenging.buttonsInTexture( 5);
    	challenging.texture_id = TextureManager.TEX_LEVEL_ICONS;    	
    	addLevelIcons( challenging, LevelProgressHandler.CHALLENGING_LEVELS_START, LevelProgressHandler.NUM_CHALLENGING_LEVELS);
    	return challenging;
    }
    
    private MainMenu getHardSelection() {
    	MainMenu hard = new MainMenu( );
    	hard.buttonsInTexture( 5);
    	hard.texture_id = TextureManager.TEX_LEVEL_ICONS;    	
    	addLevelIcons( hard, LevelProgressHandler.HARD_LEVELS_START, LevelProgressHandler.NUM_HARD_LEVELS);	      	
    	return hard;
    }

    private MainMenu getMainMenu() {
    	MainMenu mmenu = new MainMenu( );
    	mmenu.buttonsInTexture( 4);
    	mmenu.texture_id = TextureManager.TEX_MM_BUTTONS;
    	mmenu.insertButton( 1, 0, aspect_ratio);
    	mmenu.insertButton( 2, 1, aspect_ratio);
    	mmenu.insertButton( 3, 2, aspect_ratio);
    	mmenu.insertButton( 4, 3, aspect_ratio);
    	return mmenu;    	
    }    

    private MainMenu getOptionsMenu() {
    	MainMenu mmenu = new MainMenu( );
    	mmenu.buttonsInTexture( 6);
    	mmenu.texture_id = TextureManager.TEX_OPTIONS_BUTTONS;
    	mmenu.insertButton( 1, 0, aspect_ratio);
    	mmenu.insertButton( 2, 1, aspect_ratio);
    	mmenu.insertButton( 3, 2, aspect_ratio);
    	mmenu.insertButton( 4, 3, aspect_ratio);

    	// Four small buttons return 5 to 8 in two rows of two. updateOptionsColors gives them
    	// fixed red and green tints.
    	mmenu.insertButton( 5, 5, -0.2f, 0.6f, 0.0f, 0.9f, false, aspect_ratio);
    	mmenu.insertButton( 6, 4,  0.1f, 0.6f, 0.3f, 0.9f, false, aspect_ratio);
    	mmenu.insertButton( 7, 5, -0.2f, 0.2f, 0.0f, 0.5f, false, aspect_ratio);
    	mmenu.insertButton( 8, 4,  0.1f, 0.2f, 0.3f, 0.5f, false, aspect_ratio);
    	return mmenu;    	
    }    
    
    private MainMenu getDifficultyMenu() {
    	MainMenu menu_difficulty = new MainMenu( );	    	
    	menu_difficulty.buttonsInTexture( 4);
    	menu_difficulty.texture_id = TextureManager.TEX_DIFF_BUTTONS;
    	menu_difficulty.insertButton( 1, 0, aspect_ratio);
    	menu_difficulty.insertButton( 2, 1, aspect_ratio);
    	menu_difficulty.insertButton( 3, 2, aspect_ratio);
    	menu_difficulty.insertButton( 4, 3, aspect_ratio);    
    	return menu_difficulty;
    }
        
    private void updateVisualQuadColor( VisualQuad vq, float optionValue) {
    	// A value in 0..1 blends from red at 0 to green at 1; for example, 0.25 gives (0.75, 0.25,
    	// 0).
    	vq.setColor( 1.0f-optionValue, optionValue, 0.0f);
    }
    
    private void updateVisualQuadColor( VisualQuad vq, int optionValue) {
    	if( optionValue == 0) 
    		vq.setColor( 1.0f, 0.3f, 0.3f);
    	else
    		vq.setColor( 0.3f, 1.0f, 0.3f);
    }   
    
    /**
     * It indexes buttons by insertion order, so it expects the menu from getOptionsMenu to be the
     * active one.
     */
    public void updateOptionsColors( int hcMode, float sound_volume, float music_volume) {
    		// Update volume sliders
    	    updateVisualQuadColor( menu.buttons[0], sound_volume);
    	    updateVisualQuadColor( menu.buttons[1], music_volume);
    	    
    		// Update hardcore mode bar
    	    updateVisualQuadColor( menu.buttons[2], hcMode);
    	    
    	    updateVisualQuadColor( menu.buttons[4], 0);
    	    updateVisualQuadColor( menu.buttons[5], 1);
    	    updateVisualQuadColor( menu.buttons[6], 0);
    	    updateVisualQuadColor( menu.buttons[7], 1);    	    
    }
    
    public void activateMainMenu() {
    	// destroy is called on the old menu, but it stays in secondary_menu, which tick still
    	// advances and getSecondaryMenu returns.
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getMainMenu();
    }

    public void activateOptionsMenu() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getOptionsMenu();
    }
    
    public void activateDifficultySelection() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getDifficultyMenu();
    }
    
    public void activateEasySelection() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getEasySelection();
    	// Clears any selection left over from the previous level list.
    	setSelectedLevel( -1);
    }
    
    public void activateChallengingSelection() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getChallengingSelection();
    	setSelectedLevel( -1);
    }
    
    public void activateHardSelection() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = getHardSelection();
    	setSelectedLevel( -1);
    }
    
    public int onClick( float x, float y) {
    	return menu.onClick(x, y);	
    }
    
    public void tick( float deltaT) {
    	menu.tick( deltaT);
    	secondary_menu.tick( deltaT);
        menu_bg_scroller.adjustTexCoords( -deltaT*0.1f, -deltaT*0.1f, 0, 0);
    }
    
    public MainMenu getSecondaryMenu() {
    	return secondary_menu;    	
    }
    
    public MainMenu getMenu() {
    	return menu;
    }
    
    public void activateEmptyMenu() {
    	secondary_menu = menu;
    	secondary_menu.destroy();
    	menu = new MainMenu();   	
    }
        
    public void setAspectRatio( float ar) {
    	aspect_ratio = ar;
        // The background spans the full width at this ratio. The record display is rebuilt here,
        // so it exists only after this call.
        menu_bg_scroller.bx = -1.0f * aspect_ratio;
        menu_bg_scroller.tx = 1.0f * aspect_ratio;
        menu_bg_scroller.updatePosition();
        timeRecordDisplay = new TimeLimit( aspect_ratio, 0.3f, -0.6f);
    }
    
    public int getSelectedLevel() {
    	return selected_level;
    }
    
    public void setSelectedLevel( int lvl_id) {
    	// A negative id hides the record time. Id 0 matches no button either, since a match needs
    	// lvl_id > 0.
    	if( lvl_id < 0) 
    		displayRecordDisplay = false; 
    	
    	boolean found = false;
    	// Colors every button. The selected level turns green. Buttons returning -2 turn green
    	// once the selected level has been passed in button order and dark grey before that. Other
    	// level buttons turn light grey, and the rest turn white.
    	for( int i = 0; i < menu.getNumButtons(); i++) {
    		// If the level is found, set it to a selected color
    		if( menu.return_values[i] == lvl_id && lvl_id > 0) {
   	    		found = true;    		
    	       	menu.buttons[i].setColor( 0.3f, 1.0f, 0.3f);
    	       	// Loads the chosen level's record time into the display.
    	       	timeRecordDisplay.update( levelHandler.getTimeRecord( lvl_id));
    	       	displayRecordDisplay = true;     		    	       	
    		}
    		else if( found && menu.return_values[i] == -2) {    		
    	       	menu.buttons[i].setColor( 0.3f, 1.0f, 0.3f);    			
    		}
    		else if( menu.return_values[i] == -2)
    	       	menu.buttons[i].setColor( 0.3f, 0.3f, 0.3f);
    		else if( menu.return_values[i] > 0)
    			menu.buttons[i].setColor( 0.7f, 0.7f, 0.7f);
    		else
    	       	menu.buttons[i].setColor( 1.0f, 1.0f, 1.0f);    			
    	}
    	selected_level = lvl_id;
    }
}
