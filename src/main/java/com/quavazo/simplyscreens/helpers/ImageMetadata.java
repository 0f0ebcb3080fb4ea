package com.quavazo.simplyscreens.helpers;

import java.util.UUID;

/** What the server stores beside an image: its owner's UUID, its name and its file extension. */
public final class ImageMetadata {
    transient UUID id;
    private String ownerUUID;
    private String name;
    private String extension;

    ImageMetadata(String ownerUUID, String name, String extension) {
        this.ownerUUID = ownerUUID;
        this.name = name;
        this.extension = extension;
    }

    public UUID getId() {
        return id;
    }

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
