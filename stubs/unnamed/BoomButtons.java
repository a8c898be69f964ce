// Stand-in for the boom menu library's button builders (see the class comment).
package unnamed;

/**
 * Stand-in for the boom menu library's button builders: a Builder holds one menu button's look
 * (icon, text, normal and pressed colour) and its listener; BoomMenuButton.addBuilder makes the
 * button from it.
 */
public class BoomButtons {

    public static class Builder {
        public int normalImageRes;
        public int normalColor;
        public int highlightedColor;
        public String normalText;
        public BoomClickListener listener;

        /** The icon shown on the button. */
        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        /** The button's colour when not pressed. */
        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        /** The button's colour while pressed. */
        public Builder highlightedColor(int highlightedColor) {
            this.highlightedColor = highlightedColor;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder listener(BoomClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
