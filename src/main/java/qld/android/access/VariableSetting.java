package qld.android.access;

/**
 * Game settings sent by the page (fastjson bean); without a "support" part link stats stay on.
 */
public class VariableSetting {

    private Support support = new Support();

    /** Settings used when the page's are unreadable. */
    public static VariableSetting defaultSetting() {
        return new VariableSetting();
    }

    public Support getSupport() {
        return support;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    /** Link-stats switch: 1 = on, the default. */
    public static class Support {
        private int enableLinkStats = 1;

        public int getEnableLinkStats() {
            return enableLinkStats;
        }

        public void setEnableLinkStats(int enableLinkStats) {
            this.enableLinkStats = enableLinkStats;
        }
    }
}
