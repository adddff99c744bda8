// Stand-in for Minecraft's GuiGraphicsExtractor: only what this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Paints straight onto an AWT image and logs every drawn string in texts, unlike the game's class,
 * which feeds the game's own renderer.
 */
public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private List<String> tooltip = List.of();
    private int tooltipX, tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public Matrix3x2fStack pose() { return pose; }
    public BufferedImage image() { return image; }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        int left = Math.round(Math.min(a.x, b.x)), top = Math.round(Math.min(a.y, b.y));
        canvas.setColor(new Color(color, true));
        canvas.fillRect(left, top, Math.round(Math.max(a.x, b.x)) - left, Math.round(Math.max(a.y, b.y)) - top);
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        canvas.setColor(new Color(color, true));
        // The passed Font is ignored, and AWT's monospaced font draws the glyphs.
        canvas.drawString(text, Math.round(at.x), Math.round(at.y) + 8);
    }

    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

    /**
     * Draws a square colored from the hash of the item id, not the item's model.
     */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int hue = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode();
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | hue & 0xFFFFFF);
        fill(x + 4, y + 4, x + 12, y + 12, 0x40FFFFFF);
    }

    public void blit(GpuTextureView texture, GpuSampler sampler, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        NativeImage source = texture.image();
        for (int py = y0; py < y1; py++) for (int px = x0; px < x1; px++) {
            float u = u0 + (px - x0 + 0.5F) / (x1 - x0) * (u1 - u0), v = v0 + (py - y0 + 0.5F) / (y1 - y0) * (v1 - v0);
            int tx = Math.floorMod((int) Math.floor(u * source.getWidth()), source.getWidth());
            int ty = Math.floorMod((int) Math.floor(v * source.getHeight()), source.getHeight());
            fill(px, py, px + 1, py + 1, source.getPixel(tx, ty));
        }
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        setTooltip(List.of(text.getString().split("\n")), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        setTooltip(lines.stream().map(FormattedCharSequence::text).toList(), x, y);
    }

    private void setTooltip(List<String> lines, int x, int y) { tooltip = lines; tooltipX = x; tooltipY = y; }

    public void extractDeferredElements() {
        if (tooltip.isEmpty()) return;
        int width = tooltip.stream().mapToInt(line -> line.length() * Font.CHAR_WIDTH).max().orElse(0);
        int x = Math.min(tooltipX + 12, image.getWidth() - width - 4), y = Math.max(4, tooltipY - 12);
        fill(x - 3, y - 3, x + width + 3, y + tooltip.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < tooltip.size(); i++) {
            canvas.setColor(Color.WHITE);
            canvas.drawString(tooltip.get(i), x, y + i * 10 + 8);
        }
    }

    public void save(Path png) throws IOException {
        if (png.getParent() != null) Files.createDirectories(png.getParent());
        ImageIO.write(image, "png", png.toFile());
    }
}
