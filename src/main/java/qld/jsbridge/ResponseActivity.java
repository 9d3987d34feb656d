package qld.jsbridge;

/**
 * Receives what the bridge tells the activity: a link to open, an error, a finished page or the
 * game settings.
 */
public interface ResponseActivity {

    void immediatelyHandle(Action message, String args);

    enum Action {
        SKIP, ERROR, COMPLETE, SETTING
    }
}
