package com.quavazo.simplyscreens.helpers;

/** What the server stores beside an image: its owner's UUID, its name and its file extension. */
public final class ImageMetadata {
    private String ownerUUID;
    private String name;
    private String extension;

    public String getOwnerUUID() {
        return ownerUUID;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
