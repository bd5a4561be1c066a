/*
 * Builds a menu of textured quads that fly into place and maps clicks back to per-button return
 * values. Each insertButton records the button's final centre as its target, shifts the quad away,
 * and optionally adds two digit quads showing its one-based number. tick then moves every quad
 * toward its target each frame until destroy switches them to flying away. onClick tests the
 * current quad rectangles in insertion order.
 */
package selnoria.world;

import selnoria.graphics.VisualQuad;

public class MainMenu {
	/**
	 * Capacity for buttons; numbers holds two digit quads per button, hence twice this size.
	 */
	private static int MAX_NUM_BUTTONS = 30;
	public VisualQuad bg;
	public VisualQuad[] buttons;
	public VisualQuad[] numbers;
	public int[] return_values;
	private int num_buttons;
	private int num_numbers;
	/**
	 * Height of one texture slice in the second texture coordinate pair; 1 until buttonsInTexture
	 * is called, which must come before inserting buttons to affect them.
	 */
	private float inv_texture_images;
	public int texture_id;
	private boolean active = true;

	public MainMenu() {
		bg = new VisualQuad(-1, -1, 1, 1);

		buttons = new VisualQuad[MainMenu.MAX_NUM_BUTTONS];
		numbers = new VisualQuad[MainMenu.MAX_NUM_BUTTONS * 2];
		return_values = new int[MainMenu.MAX_NUM_BUTTONS];

		num_buttons = 0;
		num_numbers = 0;
		inv_texture_images = 1.0f;
	}

	public int getNumButtons() {
		return num_buttons;
	}
	
	public void destroy() {
		active = false;
	}
	
	public void tick(float dt) {
		// The fraction 1 - 0.1^dt keeps motion independent of frame rate: dt 1 covers 90% of the
		// remaining way, and two steps of dt 0.5 cover the same 90%.
		if ( this.active == true ) {
			for (int i = 0; i < num_buttons; ++i)
				buttons[i].approach((float) (1 - Math.pow(0.1f, dt)));

			for (int i = 0; i < num_numbers; ++i)
				numbers[i].approach((float) (1 - Math.pow(0.1f, dt)));
		} else {
			// Quads whose tx is already below -20 are skipped. Digits get a smaller fraction from
			// base 0.2, 0.8 instead of 0.9 at dt 1.
			for (int i = 0; i < num_buttons; ++i) 
				if ( buttons[i].tx < -20 )
					continue;
				else 
					buttons[i].goaway((float) (1 - Math.pow(0.1f, dt)));

			for (int i = 0; i < num_numbers; ++i)
				if ( numbers[i].tx < -20 )
					continue;
				else 
					numbers[i].goaway((float) (1 - Math.pow(0.2f, dt)));
		}
	}

	/**
	 * Draws (Math.random() - 1) * 3, which lies in (-3, 0], until its square reaches 2, so the
	 * result is between -3 and about -1.414. The 0.1 start only forces the first draw.
	 */
	private float NiceRandom() {
		float num = 0.1f;
		while (num * num < 2)
			num = (float) ((Math.random() - 1.0) * 3.0);
		return num;
	}

	public void buttonsInTexture(int textureCount) {
		inv_texture_images = 1.0f / textureCount;
	}

	private void addToPosition(VisualQuad quad, float x_fly, float y_fly) {
		quad.bx += x_fly;
		quad.tx += x_fly;
		quad.by += y_fly;
		quad.ty += y_fly;
	}

	private void insertHelper(int graphics, boolean hasNumbers, float aspect_ratio) {
		// The quad's starting rectangle is its destination: its centre becomes the target before
		// the quad is shifted by 2 * aspect_ratio in x and a NiceRandom offset in y.
		buttons[num_buttons].target_x = (buttons[num_buttons].tx + buttons[num_buttons].bx) * 0.5f;
		buttons[num_buttons].target_y = (buttons[num_buttons].ty + buttons[num_buttons].by) * 0.5f;

		float y_fly = NiceRandom();
		float x_fly = 2.0f * aspect_ratio;

		addToPosition(buttons[num_buttons], x_fly, y_fly);
		// Selects slice number graphics of the texture; graphics 2 with four images covers 0.5 to
		// 0.75.
		buttons[num_buttons].updateTexCoords(0, 1, graphics * inv_texture_images, (graphics + 1) * inv_texture_images);

		if (hasNumbers) {
			numbers[num_numbers].target_x = buttons[num_buttons].target_x - 0.042f * aspect_ratio;
			numbers[num_numbers].target_y = buttons[num_buttons].target_y - 0.15f;
			numbers[num_numbers + 1].target_x = buttons[num_buttons].target_x + 0.042f * aspect_ratio;
			numbers[num_numbers + 1].target_y = buttons[num_buttons].target_y - 0.15f;

			// Tens and ones digit of the one-based button number
			numbers[num_numbers].updateTexCoords(((num_buttons + 1) / 10) / 12.0f, (((num_buttons + 1) / 10) + 1) / 12.0f, 0, 1);
			// The digit strip has 12 cells; button index 11 shows 12, using cells 1/12-2/12 and
			// 2/12-3/12.
			numbers[num_numbers + 1].updateTexCoords(((num_buttons + 1) % 10) / 12.0f, (((num_buttons + 1) % 10) + 1) / 12.0f, 0, 1);

			// Digits start at the shifted button rectangle and are then shrunk to half its width
			// and three quarters of its height around the same centre.
			copyPosition(buttons[num_buttons], numbers[num_numbers]);
			copyPosition(buttons[num_buttons], numbers[num_numbers + 1]);

			float width = (numbers[num_numbers].tx - numbers[num_numbers].bx);
			float height = (numbers[num_numbers].ty - numbers[num_numbers].by);
			numbers[num_numbers].bx += 0.25f * width;
			numbers[num_numbers].tx -= 0.25f * width;
			numbers[num_numbers + 1].bx += 0.25f * width;
			numbers[num_numbers + 1].tx -= 0.25f * width;

			numbers[num_numbers].by += 0.125f * height;
			numbers[num_numbers].ty -= 0.125f * height;
			numbers[num_numbers + 1].by += 0.125f * height;
			numbers[num_numbers + 1].ty -= 0.125f * height;

			// Digit quads are counted separately, so a digit pair's index differs from its button
			// index once some buttons have none.
			num_numbers += 2;
		}
		num_buttons++;
	}

	private void copyPosition(VisualQuad source, VisualQuad target) {
		target.bx = source.bx;
		target.tx = source.tx;
		target.by = source.by;
		target.ty = source.ty;
	}

	public void insertButton(int ret_val, int graphics, float aspect_ratio) {
		// Inserts beyond capacity are dropped without notice.
		if (num_buttons < MainMenu.MAX_NUM_BUTTONS) {
			return_values[num_buttons] = ret_val;
			// Stacks buttons downward 0.38 apart: button 0 spans y 0.6 to 0.9, button 1 spans 0.22
			// to 0.52.
			buttons[num_buttons] = new VisualQuad(-0.9f * aspect_ratio, 0.6f - num_buttons * 0.38f, -0.2f * aspect_ratio, 0.9f - num_buttons * 0.38f);
			insertHelper(graphics, false, aspect_ratio);
		}
	}

	public void insertButton(int ret_val, int graphics, float bx, float by, float tx, float ty, boolean attach_numbers, float aspect_ratio) {
		if (num_buttons < MainMenu.MAX_NUM_BUTTONS) {
			return_values[num_buttons] = ret_val;
			buttons[num_buttons] = new VisualQuad(bx * aspect_ratio, by, tx * aspect_ratio, ty);
			if (attach_numbers) {
				// Created at num_numbers, where insertHelper fills them.
				numbers[num_numbers] = new VisualQuad(bx * aspect_ratio, by, tx * aspect_ratio, ty);
				numbers[num_numbers + 1] = new VisualQuad(bx * aspect_ratio, by, tx * aspect_ratio, ty);
			}
			insertHelper(graphics, attach_numbers, aspect_ratio);
		}
	}

	/**
	 * Strict bounds, so a click exactly on an edge misses.
	 */
	private boolean inButton(VisualQuad quad, float x, float y) {
		return (x > quad.bx && x < quad.tx && y > quad.by && y < quad.ty);
	}

	/**
	 * y is negated before the test; the first button in insertion order wins, and 0 means no hit,
	 * so a button whose return value is 0 cannot be told apart from a miss.
	 */
	public int onClick(float x, float y) {
		y *= -1;
		for (int i = 0; i < num_buttons; ++i)
			if (inButton(buttons[i], x, y))
				return return_values[i];
		return 0;
	}

	public int getNumNumbers() {
		return num_numbers;
	}
}
