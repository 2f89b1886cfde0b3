/*
 * Holds five tunes as Sound objects and plays one at a time, remembering the current index,
 * whether it should repeat and a pause flag. Each play call stamps lastPlayTime, and updateRepeat,
 * when called regularly, replays a repeating tune once its delay for that index has passed. While
 * paused, the play methods only record the index and repeat flag, so resume can replay the
 * remembered tune later.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    /**
     * Only slots 0 to 4 are filled and repeatDelays has five entries, so indices passed to the
     * play methods must be 0 to 4 or -1.
     */
    protected Sound[] sounds = new Sound[16];
    byte[] clearTune = {2, 74, 58, 64, 4, 0, 41, 28, -126, -83, 43, 2, 16, 46, -62, -80, 41, 2, -116, 41, 2, 16, 42, -62, -112, 37, 2, -112, 43, 2, -112, 43, 2, -16, 50, 64, 0};
    byte[] firstStageTune = {2, 74, 58, 64, 4, 0, 107, 34, 106, 4, 32, 102, 4, 32, 106, 4, 32, 102, 4, 32, 106, 4, 32, 78, 4, 32, 90, 4, 32, 106, 4, 24, 66, 6, -96, 66, 6, 96, 66, 6, -96, 66, 4, -32, 66, 5, -96, 65, -124, 32, 106, 4, 32, 78, 4, 32, 90, 4, 32, -94, 45, 32, -62, 16, 73, 56, 16, -127, 104, 16, -126, -120, -91, 6, -38, 66, 9, 34, -46, 16, 36, -48, 0};
    byte[] secondStageTune = {2, 74, 58, 64, 4, 0, 81, 28, 73, -92, 32, -125, 36, 32, -61, 44, 46, -62, -84, 32, -61, 36, 32, -61, 44, 50, -46, 16, 73, 38, -112, -126, 12, 16, -61, 11, -76, -124, 10, -76, -109, 76, 16, -126, 11, -80, -69, 18, 73, -124, 24, -126, -23, 32, -62, 76, 36, -62, -24, 36, -110, 32, 0};
    byte[] bossTune = {2, 74, 58, 64, 4, 0, -123, 28, -126, 48, 49, 2, -112, 49, 2, 48, 49, 2, -112, 49, 2, 112, 49, 2, -48, 49, 2, 112, 49, 2, -48, 49, 2, 48, 49, 2, -112, 49, 2, 48, 49, 2, -112, 49, 2, 48, 49, 2, -112, 49, 2, 48, 49, 2, -112, 49, 2, 48, 51, 2, -48, 51, 2, 48, 51, 2, -48, 51, 2, 48, 49, 2, -112, 49, 2, 48, 49, 2, -112, 49, 2, 112, 49, 2, -48, 49, 2, 112, 49, 2, -48, 49, 2, 48, 49, 2, -48, 49, 2, 48, 49, 2, -48, 49, 0, 0};
    byte[] deathTune = {2, 74, 58, 64, 4, 0, 29, 26, 86, 5, 32, -125, -112, 73, 56, 18, -126, 13, 65, 36, 96, -125, -120, 0};
    // Minimum time in milliseconds before a repeating sound is restarted, by sound index
    protected static long[] repeatDelays = new long[]{7000L, 8000L, 8000L, 8000L, 16000L};
    public long lastPlayTime = 0L;
    private boolean started = false;
    private boolean active;
    private boolean paused;
    private int currentIndex = -1;
    private int pendingIndex = -1;

    private boolean repeat = false;
    private long markTime = 0;

    public SoundPlayer() {
        // Index mapping used by callers: 0 first stage, 1 death, 2 clear, 3 boss, 4 second stage.
        this.sounds[0] = new Sound(this.firstStageTune, 1);
        this.sounds[1] = new Sound(this.deathTune, 1);
        this.sounds[2] = new Sound(this.clearTune, 1);
        this.sounds[3] = new Sound(this.bossTune, 1);
        this.sounds[4] = new Sound(this.secondStageTune, 1);
        this.paused = false;
    }

    /**
     * Each call plays the tune once; looping comes from updateRepeat calling back here, and index
     * -1 only clears the current tune.
     */
    public void playLooped(int index, boolean loop) {
        repeat = loop;
        currentIndex = index;
        if (!paused && index != -1) {
            sounds[index].play(1);
            lastPlayTime = System.currentTimeMillis();
        }
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    public void playOnce(int index) {
        currentIndex = index;
        repeat = false;
        if (!paused && index != -1) {
            sounds[index].play(1);
            lastPlayTime = System.currentTimeMillis();
        }
    }

    public void updateRepeat() {
        long now = System.currentTimeMillis();
        // Example: index 0 repeats once more than 7000 ms have passed, say 7001 ms after
        // lastPlayTime; the replay resets lastPlayTime, so the next repeat waits another 7000 ms.
        if (!paused && (currentIndex != -1) && repeat && (now - lastPlayTime) > repeatDelays[currentIndex]) {
            playLooped(currentIndex, repeat);
        }
    }

    public void stop() {
        // Ignores the pause flag, so pause can use it to silence the tune.
        if (currentIndex != -1 ) sounds[currentIndex].stop();
    }

    public void pause() {
        paused = true;
        stop();
    }

    public void resume() {
        paused = false;
        // Replays the remembered tune from its start, even if it had already finished.
        playLooped(currentIndex, repeat);
    }

    public void stopUnlessPaused() {
        if (!paused)
            stop();
    }

    public void replayCurrent() {
        if (!paused)
            playLooped(currentIndex, repeat);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Stop before clearing the index, because stop needs the index to find the sound. Afterwards,
     * resume and updateRepeat play nothing.
     */
    public void reset() {
        stop();
        active = false;
        currentIndex = -1;
        repeat = false;
    }

}
