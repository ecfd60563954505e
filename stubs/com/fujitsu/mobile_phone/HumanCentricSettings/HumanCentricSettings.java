// Stand-in for the phone's body-profile settings: a fixed device profile (170 cm, 60 kg, born 1980-01-01, male).
package com.fujitsu.mobile_phone.HumanCentricSettings;

import android.content.Context;

public class HumanCentricSettings {

    public HumanCentricSettings(Context context) {
    }

    public int getHeight() {
        return 170;
    }

    public int getWeight() {
        return 60;
    }

    /** {year, month 1-12, day} */
    public int[] getBirthday() {
        return new int[] {1980, 1, 1};
    }

    /** 0 male, 1 female */
    public int getGender() {
        return 0;
    }
}
