// Stand-in for the maker's debug settings (not served anywhere): the setting does nothing.
package common.base.util;

public class DebugSettings {

    public static class Builder {

        public Builder setDebug(boolean enabled) {
            return this;
        }
    }
}
