/*
 * Builds a MainMenu, inserts buttons, ticks until they settle and checks which id onClick returns,
 * 0 on a miss; the second test checks the digit count and one digit's texture coordinate.
 */
package selnoria.world;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MainMenu's hit testing, once its buttons have flown in. */
public class MainMenuRulesTest {
	@Test
	public void aClickHitsTheButtonUnderItWithScreenYPointingDown() {
		MainMenu menu = new MainMenu();
		menu.insertButton(1, 0, 1.5f);
		menu.insertButton(2, 1, 1.5f);
		menu.insertButton(-1, 4, 0.1f, -0.9f, 0.3f, -0.5f, false, 1.5f);
		// Ten seconds in steps of 0.1, which the test relies on being long enough for every button
		// to arrive.
		for (int i = 0; i < 100; i++)
			menu.tick(0.1f);
		assertEquals(1, menu.onClick(-0.55f * 1.5f, -0.75f));
		assertEquals(2, menu.onClick(-0.55f * 1.5f, -0.37f));
		assertEquals(-1, menu.onClick(0.3f, 0.7f));
		// Mirroring the first click's y gives a miss, so y is not flipped.
		assertEquals(0, menu.onClick(-0.55f * 1.5f, 0.75f));
		assertEquals(0, menu.onClick(0, -0.75f));
		menu.destroy();
		for (int i = 0; i < 100; i++)
			menu.tick(0.1f);
		assertEquals(0, menu.onClick(-0.55f * 1.5f, -0.75f));
	}

	@Test
	public void digitsGoWithTheButtonsThatHaveThem() {
		MainMenu menu = new MainMenu();
		menu.insertButton(-1, 4, -0.8f, -0.55f, -0.2f, -0.35f, false, 1.5f);
		menu.insertButton(10, 1, 0.1f, 0.6f, 0.3f, 0.85f, true, 1.5f);
		assertEquals(2, menu.getNumNumbers());
		assertEquals(2 / 12f, menu.numbers[1].getTexCoords().get(4), 0.001f);
	}
}
