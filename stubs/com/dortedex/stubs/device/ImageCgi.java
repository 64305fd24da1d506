/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * {@code /axis-cgi/jpg/image.cgi?camera=N[&resolution=WxH]}: a JPEG of one solid colour per
 * camera, at the asked resolution (else the first of Properties.Image.Resolution).
 */
final class ImageCgi implements Cgi {
    private static final int[] COLOURS = {0x2E7D32, 0x1565C0, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F};

    private final DeviceStandIn device;

    ImageCgi(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public HttpResponse handle(HttpRequest request) throws IOException {
        String camera = request.params.getOrDefault("camera", "1");
        if (!device.hasCamera(camera)) {
            return HttpResponse.text(400, "Bad Request", "Error: camera " + camera + " does not exist\n");
        }
        String resolution = request.param("resolution");
        if (resolution == null) {
            String supported = device.params().get("Properties.Image.Resolution");
            resolution = supported == null ? "640x360" : supported.split(",")[0];
        }
        String[] size = resolution.toLowerCase().split("x");
        int width;
        int height;
        try {
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
        } catch (RuntimeException e) {
            width = 0;
            height = 0;
        }
        if (width < 1 || height < 1 || width > 4096 || height > 4096) {
            return HttpResponse.text(400, "Bad Request", "Error: invalid resolution " + resolution + "\n");
        }
        return new HttpResponse(200, "OK", "image/jpeg", jpeg(width, height, COLOURS[(Integer.parseInt(camera) - 1) % COLOURS.length]));
    }

    /**
     * One at a time: the JDK's image classes set themselves up on first use, and devices answering
     * their first snapshots at once could otherwise block each other.
     */
    static synchronized byte[] jpeg(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
