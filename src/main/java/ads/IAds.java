/*
 * MainActivity implements both callbacks and logs each one as a host call.
 */
package ads;

/**
 * What the game hears from the cross promotion panels.
 */
public interface IAds {
    void lanviTecOpen();

    void lanviTecClose();
}
