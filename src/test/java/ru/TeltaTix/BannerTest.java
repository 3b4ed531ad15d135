/*
 * Checks that, with the banner lines in the JAD, playing a station fetches the numbered banners
 * under the prefix and paints one of them on the playing screen, and that nothing but the station
 * and banner paths is asked for.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BannerTest {

	@Test
	public void bannersAreFetchedForTheScreenSizeAndPaintedWhilePlaying() throws Exception {
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 1; i <= 10; i++) {
			BufferedImage banner = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			// Each banner is one solid colour, a multiple of the base: i 1 gives 0x102030 and i 10
			// gives 0xa141e0; the set keeps the low 24 bits for the pixel check.
			int colour = 0x102030 * i;
			colours.add(colour & 0xffffff);
			for (int x = 0; x < 100; x++)
				for (int y = 0; y < 100; y++)
					banner.setRGB(x, y, colour);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(banner, "png", png);
			// The %02d pads the number, so banner 9 is served as 09.png and banner 10 as 10.png.
			Phone.serve(String.format("/ads/166_180/%02d.png", i), 200, "image/png", png.toByteArray());
		}
		Phone.serve("/jazz", 200, "audio/mpeg", new byte[60000]);
		Phone.start("Baners-PrefixURL: " + Phone.url("/ads"), "Baners-Files-Extension: png", "Baners-MaxNumbers: 10",
				"Baners-Timeout-Show: 1", "Baners-Timeout-Download: 0");

		Phone.choose("Play");
		Phone.waitFor(() -> Phone.requests.contains("/ads/166_180/09.png") && Phone.requests.contains("/ads/166_180/10.png"));
		Phone.waitFor(() -> {
			Image screen = Phone.screenshot();
			int[] pixel = new int[1];
			screen.getRGB(pixel, 0, 1, screen.getWidth() / 2, screen.getHeight() / 3, 1, 1);
			return colours.contains(pixel[0] & 0xffffff);
		});
		Phone.choose("Stop");
		Phone.waitFor(() -> Phone.hasCommand("Exit"));
		assertTrue(Phone.requests.toString(), Phone.requests.stream().allMatch(p -> p.equals("/jazz") || p.startsWith("/ads/166_180/")));
	}
}
