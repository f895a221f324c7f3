/*
 * Central list of player-facing texts, written with & formatting codes and %name% placeholders
 * that the commands fill in with String.replace or replaceAll. The fields are public, static and
 * non-final.
 */
package de.dalrato.gmessage;

@SuppressWarnings("all")
public class Messages {

    /**
     * Texts for SocialspyCommand; %name% and %server% get the server name as the player typed it,
     * and %servers% gets the comma-joined spied list.
     */
    public static String
            SOCIALSPY_TOGGLED_OFF = "Socialspy toggled &coff&f.",
            SOCIALSPY_TOGGLED_ON = "Socialspy toggled &aon&f.",
            UNKNOWN_SERVER = "There isn't an server with the name &e%name%&f.",
            NO_LONGER_SPYING = "You're no longer spying the server &e%server%&f.",
            NOW_SPYING = "You're now spying the server &e%server%&f.",
            USAGE_SOCIALSPY = "Use &e/socialspy &fto toggle socialspy.\nUse &e/socialspy <Servername> &fto toggle socialspy for a the specified server.\nUse &e/socialspy list &ffor a list of all spied server.",
            SPY_LIST = "You're spying following servers: &e%servers%&f.",

    MESSAGE_USAGE = "Please use &e/message <Player> <Message>",
            WRITE_YOURSELF = "Go out and find some friends! You cannot write yourself.",
            MESSAGE_SENDER_FORMAT = "&7You » &6%player%&7: &f%message%",
            MESSAGE_RECEIVER_FORMAT = "&8&o(%server%) &6%player% &7» You: &f%message%",
            OFFLINE_PLAYER = "&e%player% &fis offline.";

    /**
     * Sent to spying players; %sender%, %receiver% and %message% are filled by MessageCommand,
     * which puts the server route in a hover text instead.
     */
    public static String SOCIALSPY_FORMAT = "&c&lSpy &7• &7&o%sender% » &7&o%receiver%&f: %message%",

            REPLY_USAGE = "Please use &e/reply <Message>",
            NOBODY_TO_ANSWER = "There is nobody which you can answer.";

}
