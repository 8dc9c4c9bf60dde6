import javax.microedition.media.Manager;

/**
 * Plays MIDI resources through MMAPI players, one per channel. A failure to play is printed and
 * otherwise ignored, so sound never stops the game.
 */
public final class SoundManager {

    // The default package has its own Player class, so MMAPI's is named in full.
    javax.microedition.media.Player[] players;

    /**
     * channels sets the valid channel numbers, 0 to channels - 1. Calling any other method before
     * this one fails inside its try block.
     */
    public final void init(byte channels) {
        players = new javax.microedition.media.Player[channels];
    }

    /** Replaces the channel's player with a new one for the resource, ready to start. */
    public final void load(String resource, byte channel) {
        try {
            // The old player is closed before it is replaced, so reloading a channel does not
            // leave it holding resources.
            if (players[channel] != null) {
                players[channel].close();
            }
            players[channel] = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            // Realizing and prefetching here keeps the delay out of start.
            players[channel].realize();
            players[channel].prefetch();
        } catch (Exception e) {
            System.out.println("Can`t load the sound " + resource + ": " + e.toString());
        }
    }

    public final void start(byte channel) {
        try {
            // A channel that was never loaded, or failed to load, throws here; the error is
            // printed and the game carries on.
            players[channel].start();
        } catch (Exception e) {
            System.out.println("Can`t play channel " + channel + ": " + e.toString());
        }
    }

    /** Stops the channel and winds it back to the start. */
    public final void stop(byte channel) {
        // The channel is stopped before it is rewound, so it ends up halted at time 0.
        pause(channel);
        reset(channel);
    }

    /** Stops the channel where it is. */
    public final void pause(byte channel) {
        try {
            players[channel].stop();
        } catch (Exception e) {
        }
    }

    /** Winds the channel back to the start. */
    public final void reset(byte channel) {
        try {
            players[channel].setMediaTime(0);
        } catch (Exception e) {
        }
    }
}
