package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The feedback media of a session: image (gif) and sound (mp3) URLs played after a correct or an
 * incorrect answer. The session screen downloads each into its storage folder under the local
 * name given here and records where it went in the transient properties.
 */
public class SessionAnim implements Serializable {
    @Expose
    private String sessionId;
    @Expose
    private String correctImage;
    @Expose
    private String correctAudio;
    @Expose
    private String inCorrectImage;
    @Expose
    private String inCorrectAudio;

    private transient AnimProperty correctImageProperty;
    private transient AnimProperty correctAudioProperty;
    private transient AnimProperty inCorrectImageProperty;
    private transient AnimProperty inCorrectAudioProperty;

    /**
     * Where a downloaded feedback file lies: its local name (without extension), its extension and
     * whether a lookup must match that extension too.
     */
    public interface AnimProperty {
        String getName();

        String getFolder();

        boolean isFromCache();
    }

    /**
     * One feedback file to fetch: local name, expected extension and source URL.
     */
    public static class AnimAsset implements AnimProperty {
        private final String fileName;
        private final String extension;
        private final String url;

        public AnimAsset(String fileName, String extension, String url) {
            this.fileName = fileName;
            this.extension = extension;
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public String getExtension() {
            return extension;
        }

        public String getUrl() {
            return url;
        }

        public boolean isDownloadable() {
            return true;
        }

        @Override
        public String getName() {
            return fileName;
        }

        @Override
        public String getFolder() {
            return extension;
        }

        @Override
        public boolean isFromCache() {
            return isDownloadable();
        }
    }

    /**
     * "anim_{sessionId}_{kind}_{hash of url}", so a changed URL gets a new file; "" without a URL.
     */
    private String fileNameFor(String kind, String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return "anim_" + sessionId + "_" + kind + "_" + Integer.toHexString(url.hashCode());
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCorrectImage() {
        return correctImage;
    }

    public void setCorrectImage(String correctImage) {
        this.correctImage = correctImage;
    }

    public String getCorrectAudio() {
        return correctAudio;
    }

    public void setCorrectAudio(String correctAudio) {
        this.correctAudio = correctAudio;
    }

    public String getInCorrectImage() {
        return inCorrectImage;
    }

    public void setInCorrectImage(String inCorrectImage) {
        this.inCorrectImage = inCorrectImage;
    }

    public String getInCorrectAudio() {
        return inCorrectAudio;
    }

    public void setInCorrectAudio(String inCorrectAudio) {
        this.inCorrectAudio = inCorrectAudio;
    }

    public String getCorrectImageFileName() {
        return fileNameFor("correctImage", correctImage);
    }

    public String getCorrectAudioFileName() {
        return fileNameFor("correctAudio", correctAudio);
    }

    public String getInCorrectImageFileName() {
        return fileNameFor("inCorrectImage", inCorrectImage);
    }

    public String getInCorrectAudioFileName() {
        return fileNameFor("inCorrectAudio", inCorrectAudio);
    }

    public AnimProperty getCorrectImageProperty() {
        return correctImageProperty;
    }

    public void setCorrectImageProperty(AnimProperty correctImageProperty) {
        this.correctImageProperty = correctImageProperty;
    }

    public AnimProperty getCorrectAudioProperty() {
        return correctAudioProperty;
    }

    public void setCorrectAudioProperty(AnimProperty correctAudioProperty) {
        this.correctAudioProperty = correctAudioProperty;
    }

    public AnimProperty getInCorrectImageProperty() {
        return inCorrectImageProperty;
    }

    public void setInCorrectImageProperty(AnimProperty inCorrectImageProperty) {
        this.inCorrectImageProperty = inCorrectImageProperty;
    }

    public AnimProperty getInCorrectAudioProperty() {
        return inCorrectAudioProperty;
    }

    public void setInCorrectAudioProperty(AnimProperty inCorrectAudioProperty) {
        this.inCorrectAudioProperty = inCorrectAudioProperty;
    }
}
