package com.tencent.kgvmp.haptic;

public class HapticEffects {

    /**
     * A preset effect: its name for the richtap prebaked call and its duration in ms for a plain
     * vibration.
     */
    public static class Effect {
        private final String name;
        private final int duration;

        public Effect(String name, int duration) {
            this.name = name;
            this.duration = duration;
        }

        public String getName() {
            return name;
        }

        public int getDuration() {
            return duration;
        }
    }
}
