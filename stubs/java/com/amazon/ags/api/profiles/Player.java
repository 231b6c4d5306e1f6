/* Stand-in for the game-services client (no registry serves it): a player and its alias. */
package com.amazon.ags.api.profiles;

public class Player {
    private final String alias;

    public Player(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
