/*
 * Holds the parsed system config. It has only getters, so its values come from parsing, and the
 * defaults for gold name and ratio stay when the answer omits them.
 */
package com.evratix.baseproject.config;

/**
 * The server's system config: invite rewards, the VIP switch and the gold currency.
 */
public class SystemConfigBean {
    /**
     * The field names are the JSON keys, since Gson maps fields by name by default.
     */
    private InviteConfig invite;
    private boolean vip_switch;
    private String gold_name = "金币";
    /** gold per yuan */
    private int gold_ratio = 100;

    public InviteConfig getInvite() {
        return invite;
    }

    public boolean isVipSwitch() {
        return vip_switch;
    }

    public String getGoldName() {
        return gold_name;
    }

    /**
     * currency2Fen divides by this value: at a ratio of 10, 250 gold gives 25000/10 = 2500 fen.
     */
    public int getGoldRatio() {
        return gold_ratio;
    }

    public static class InviteConfig {
        private boolean enable;
        private int invitee_score;
        private int inviter_score;

        public boolean isEnable() {
            return enable;
        }

        public int getInvitee_score() {
            return invitee_score;
        }

        public int getInviter_score() {
            return inviter_score;
        }
    }
}
