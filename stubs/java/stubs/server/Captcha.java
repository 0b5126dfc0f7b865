/*
 * Picks five random digits as the code and draws them into a base64 PNG. Each set bit of a digit's
 * mask becomes a square of SCALE pixels, each digit sits at a random height, and the background is
 * sprinkled with random grey pixels.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Part of the recipe server stand-in (not part of the app): a captcha, a random five-digit code
 * drawn as a small PNG with an own 3x5 digit font (no system fonts needed), each digit moved a
 * little up or down, on a noisy background.
 */
final class Captcha {

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};
    private static final int SCALE = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    final String code;
    final String png;

    Captcha() {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        code = digits.toString();
        png = draw(code);
    }

    /** The image as base64 PNG, as the app decodes it. */
    private static String draw(String code) {
        int width = code.length() * 4 * SCALE + SCALE * 2, height = 9 * SCALE;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, RANDOM.nextInt(8) == 0 ? 0xB0B0B0 : 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            int left = SCALE * 2 + i * 4 * SCALE, top = SCALE + RANDOM.nextInt(3 * SCALE);
            for (int bit = 0; bit < glyph.length(); bit++) {
                if (glyph.charAt(bit) == '1') {
                    for (int dx = 0; dx < SCALE; dx++) {
                        for (int dy = 0; dy < SCALE; dy++) {
                            image.setRGB(left + bit % 3 * SCALE + dx, top + bit / 3 * SCALE + dy, 0x202060);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
