/*
 * Holds one report's twelve values. All of them are set only through the constructor and exposed
 * through getters, with no setters.
 */
package com.ic.smarthope247_v2;

/**
 * One report in the admin's list, as AdminLaporanVirusActivity reads it from the server.
 */
public class DataLokasiDaruratAdmin {

    private String id_km, judul_komplain, keterangan_komplain, alamat_komplain, timeofrequest;
    private String name, telephone_number, status, name_masalah, foto;
    /**
     * Boxed Double values, so they can be null. Callers that format them with String.valueOf or ""
     * + then get the text "null".
     */
    private Double latitude, longitude;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public DataLokasiDaruratAdmin(String id_km, String judul_komplain, String keterangan_komplain,
                                  String alamat_komplain, String timeofrequest, String name,
                                  String telephone_number, String status, String name_masalah,
                                  String foto, Double latitude, Double longitude) {
        this.id_km = id_km;
        this.judul_komplain = judul_komplain;
        this.keterangan_komplain = keterangan_komplain;
        this.alamat_komplain = alamat_komplain;
        this.timeofrequest = timeofrequest;
        this.name = name;
        this.telephone_number = telephone_number;
        this.status = status;
        this.name_masalah = name_masalah;
        this.foto = foto;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId_km() {
        return id_km;
    }

    public String getJudul_komplain() {
        return judul_komplain;
    }

    public String getKeterangan_komplain() {
        return keterangan_komplain;
    }

    public String getAlamat_komplain() {
        return alamat_komplain;
    }

    public String getTimeofrequest() {
        return timeofrequest;
    }

    public String getName() {
        return name;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public String getStatus() {
        return status;
    }

    public String getName_masalah() {
        return name_masalah;
    }

    public String getFoto() {
        return foto;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
