/*
 * Gson fills this Serializable holder from JSON, matching each @SerializedName key to its public
 * field. A key missing from the reply leaves its field at the default value: 0 for the int id and
 * null for the Strings.
 */
package com.ic.smarthope247_v2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GaleriFoto implements Serializable {
    @SerializedName("id_galeri_foto")
    public int id_galeri_foto;

    @SerializedName("keterangan_galeri_foto")
    public String keterangan_galeri_foto;

    @SerializedName("link_galeri_foto")
    public String  link_galeri_foto;

    @SerializedName("link_berita_foto")
    public String  link_berita_foto;

    @SerializedName("kategori_galeri_foto")
    public String  kategori_galeri_foto;

    @SerializedName("jumlah")
    public String jumlah;

    @SerializedName("tahun")
    public String  tahun;

    @SerializedName("norek")
    public String  norek;

    @SerializedName("nama")
    public String  nama;

    @SerializedName("Nobukti")
    public String  Nobukti;

    @SerializedName("Tgl")
    public String  Tgl;

    @SerializedName("Kode")
    public String  Kode;

    @SerializedName("Uraian")
    public String  Uraian;

    @SerializedName("Satuan")
    public String  Satuan;

    @SerializedName("Qty")
    public String  Qty;

    @SerializedName("Harga")
    public String  Harga;

    /**
     * "Jumlah" differs from "jumlah" only in case, and JSON keys are case-sensitive, so each key
     * fills its own field.
     */
    @SerializedName("Jumlah")
    public String  Jumlah;
}
