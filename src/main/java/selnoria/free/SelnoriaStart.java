package selnoria.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SelnoriaStart extends Activity implements AdListener {

	AdView adView;
    Handler mainThreadHandler;
    
    boolean paused;
    
    PowerManager.WakeLock wl;
    
    SelnoriaUI ui;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Initialize handle for main thread (to display toasts, for example)
		mainThreadHandler = new Handler();
		
		//Pause flag
		paused = false;
		
	     // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
   
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Private preferences of this activity
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        
        // Created before the layout is set, then added to the main layout under the ad bar.
        ui = new SelnoriaUI(this, settings, mainThreadHandler);
        
        // The title bar is removed above because window features must be requested before
        // setContentView.
        setContentView(R.layout.main);
        RelativeLayout mainScreen = findViewById(R.id.main);
        LinearLayout adScreen = findViewById(R.id.ad);
        
        // Manually add subviews, instead of doing it through the XML first 
        mainScreen.addView(ui);
        //Ad view last so it gets all interaction
        mainScreen.bringChildToFront(adScreen);

        // Create the adView
        AdRequest request = new AdRequest();
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        adView.setGravity(Gravity.BOTTOM);
        // Initiate a generic request to load it with an ad
        adView.loadAd(request);
        adView.setAdListener(this);
        //Add the ad!
        adScreen.addView(adView);

    }
    
    
    @Override
    public void onPause(){
    	
    	super.onPause();
 
    		wl.release();
    	
    	paused = true;
    	
    	ui.onPause();
    	
    	//Pause music
    	ui.pauseMusic();
    	
    }
    
    @Override
    public void onResume(){
    	
    	super.onResume();
        
        //Keep the screen on while playing
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        
        // A new lock on each resume, released in onPause, keeps the screen on only while the
        // activity is in front. onResume always runs before onPause, so wl is set there.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SELNORIA WakeLock");
        wl.acquire();
        
        //Resume if we were paused before
    	if(paused){
    		// Only an earlier pause or a full-screen ad sets paused. Any failure while resuming
    		// the UI or the music is ignored.
    		try{
    			ui.onResume();
    			ui.continueMusic();
    		}catch(Exception e){
    		}
    	}
    }
    
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    @Override
    public void onDismissScreen(Ad ad) {
		// When any ad screen is dismissed, request a new ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
		// Lets the next onResume restart the UI and music after the ad closes.
		paused = true;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The banner is shown only once an ad has arrived.
		adView.setVisibility(View.VISIBLE);
	}
		
}
