package cn.drabevex.earthquake.ui;

import java.util.Objects;

/**
 * One earthquake as the server sends it. Gson fills the fields by name. Two earthquakes are the
 * same when their ids match, so a list can find or remove one by id.
 */
public class Earthquake {
    private String id;
    private double mag;
    private double lat;
    private double lng;
    private double depth;
    /**
     * Kilometres from the position sent with the request, 0 when the server sends none.
     */
    private double distance;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String time;
    private String place;

    public String getId() {
        return id;
    }

    public double getMag() {
        return mag;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getDepth() {
        return depth;
    }

    public double getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Earthquake)) {
            return false;
        }
        return Objects.equals(id, ((Earthquake) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
