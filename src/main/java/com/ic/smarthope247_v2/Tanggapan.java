/*
 * Holds one response record for Gson, where each @SerializedName ties a public field to its JSON
 * key. Being Serializable lets it be placed in Intent extras or Bundles.
 */
package com.ic.smarthope247_v2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tanggapan implements Serializable {

    @SerializedName("id_komplain_masalah_t")
    public int id_komplain_masalah_t;
    @SerializedName("keterangan")
    public String keterangan;
    @SerializedName("fk_users_t")
    public String fk_users_t;
    @SerializedName("name")
    public String name;
    @SerializedName("waktu_tanggapan")
    public String waktu_tanggapan;

}
