// Stand-in for androidx.emoji's EmojiCompat, which no registry here serves: it keeps the config
// and tells the config's callbacks that it is initialised. It draws no emoji of its own.
package androidx.emoji.text;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

    private static volatile Config config;

    public static void init(Config config) {
        EmojiCompat.config = config;
        for (InitCallback callback : config.initCallbacks) {
            callback.onInitialized();
        }
    }

    public abstract static class Config {
        final List<InitCallback> initCallbacks = new ArrayList<>();
        boolean replaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config registerInitCallback(InitCallback initCallback) {
            initCallbacks.add(initCallback);
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}
