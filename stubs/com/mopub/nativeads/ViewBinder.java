/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

public final class ViewBinder {
    final int layoutId, mainImageId, iconImageId, titleId, textId, privacyInformationIconImageId, callToActionId;

    private ViewBinder(Builder b) {
        layoutId = b.layout;
        mainImageId = b.main;
        iconImageId = b.icon;
        titleId = b.title;
        textId = b.text;
        privacyInformationIconImageId = b.privacy;
        callToActionId = b.cta;
    }

    /**
     * Unlike MoPub's builder, this one has no addExtra or addExtras setters.
     */
    public static final class Builder {
        private final int layout;
        private int main, icon, title, text, privacy, cta;

        public Builder(int layoutId) { layout = layoutId; }
        public Builder mainImageId(int id) { main = id; return this; }
        public Builder iconImageId(int id) { icon = id; return this; }
        public Builder titleId(int id) { title = id; return this; }
        public Builder textId(int id) { text = id; return this; }
        public Builder privacyInformationIconImageId(int id) { privacy = id; return this; }
        public Builder callToActionId(int id) { cta = id; return this; }
        public ViewBinder build() { return new ViewBinder(this); }
    }
}
