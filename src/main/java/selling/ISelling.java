/*
 * MainActivity implements every method by logging its name with the string argument, e.g.
 * setPrices(x), so any format passes through unchanged.
 */
package selling;

/**
 * What the game hears from the store. Every value is a string, as the game reads it.
 */
public interface ISelling {
    void itemBuyed(String index);

    void subscribeBuyed(String offer);

    void premiumBuyed(String offer);

    void subscribed(String index);

    void deactivateSub(String value);

    void setSubPrices(String prices);

    void setPrices(String prices);

    void setPremiumPrices(String prices);
}
