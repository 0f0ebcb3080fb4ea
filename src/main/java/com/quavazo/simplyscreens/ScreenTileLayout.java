package com.quavazo.simplyscreens;

/** Where a display's image falls on each block: stretched, or centred and scaled to fit keeping its aspect ratio. */
public final class ScreenTileLayout {
    private ScreenTileLayout() {
    }

    /** The part of a block's face covered (x right, y down from its top left) and of the image there (u, v 0..1). */
    public record Tile(float minX, float minY, float maxX, float maxY, float minU, float minV, float maxU, float maxV) {
        public boolean isEmpty() { return maxX <= minX || maxY <= minY; }
    }

    public static Tile tile(int column, int row, int width, int height, int imageWidth, int imageHeight, boolean maintainAspectRatio) {
        float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        float w = maintainAspectRatio ? imageWidth * scale : width, h = maintainAspectRatio ? imageHeight * scale : height;
        float left = (width - w) / 2, top = (height - h) / 2;
        float minX = Math.max(left, column), maxX = Math.min(left + w, column + 1), minY = Math.max(top, row), maxY = Math.min(top + h, row + 1);
        return new Tile(minX - column, minY - row, maxX - column, maxY - row, (minX - left) / w, (minY - top) / h, (maxX - left) / w, (maxY - top) / h);
    }
}
