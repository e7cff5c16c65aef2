/*
 * Models a season by its number string and an optional display name, and offers two orderings.
 * Natural order compares the numbers as text, while IdComparator compares them as integers when
 * both are all digits. toString returns the name, which is null until setSeasonName runs.
 */
package app.norvator.tv.online.ds.models;

import java.util.Comparator;

public class Season implements Comparable<Season>{

    private String mSeasonNumber;
    private String mSeasonName;

    public Season(String num) {
        this.mSeasonNumber = num;
    }

    public String getSeasonNumber() {
        return mSeasonNumber;
    }

    public void setSeasonName(String name) {
        this.mSeasonName = name;
    }

    public String getSeasonName() {
        return mSeasonName;
    }

    @Override
    public String toString() {
        return mSeasonName;
    }

    public static Comparator<Season> IdComparator = new Comparator<Season>() {

        // When both numbers are digit-only they compare as integers, so "2" sorts before "10";
        // otherwise a plain string comparison applies, and the double sign flip makes both
        // branches ascending.
        public int compare(Season s1, Season s2) {
            int result = 0;
            if (s1.getSeasonNumber().matches("[0-9]+") && s2.getSeasonNumber().matches("[0-9]+")) {
                Integer i2 = Integer.parseInt(s2.getSeasonNumber());
                Integer i1 = Integer.parseInt(s1.getSeasonNumber());
                result = i2.compareTo(i1) * -1;
            } else {
                result = s2.getSeasonNumber().compareTo(s1.getSeasonNumber()) * -1;
            }

            return result;
        }
    };

    @Override
    public int compareTo(Season another) {
        // Text order, so "10" sorts before "2" here, unlike IdComparator.
        return this.mSeasonNumber.compareTo(another.getSeasonNumber());
    }
}
