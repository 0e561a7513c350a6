package im.dev.imalkotester;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
