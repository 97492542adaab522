/*
 * Holds one news item as delivered by the list service. Gson's @SerializedName ties each public
 * field to the JSON key of the same name. BeritaActivity fills lists of it through JsonConverter,
 * shows judul_berita, waktu_publish and slide_poto1 in list rows, and forwards the id, title, HTML
 * body, time and four slide images to the detail screen. It is Serializable, so an instance can
 * also travel in an Intent or Bundle.
 */
package com.ic.smarthope247_v2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Berita implements Serializable{

    @SerializedName("idupload")
    public String idupload;

    @SerializedName("judul_berita")
    public String judul_berita;

    /**
     * The only numeric field; BeritaActivity turns it into text before passing it on.
     */
    @SerializedName("id_berita")
    public int id_berita;

    @SerializedName("isi_berita")
    public String isi_berita;

    @SerializedName("isi_berita_html")
    public String isi_berita_html;

    @SerializedName("kategori_berita")
    public String kategori_berita;

    @SerializedName("status")
    public String status;

    @SerializedName("publisher")
    public String publisher;

    @SerializedName("kategori_action")
    public String kategori_action;

    @SerializedName("waktu_publish")
    public String waktu_publish;

    @SerializedName("slide_poto1")
    public String slide_poto1;

    @SerializedName("slide_poto2")
    public String slide_poto2;

    @SerializedName("slide_poto3")
    public String slide_poto3;

    @SerializedName("slide_poto4")
    public String slide_poto4;

    @SerializedName("nama_kategori")
    public String nama_kategori;

    @SerializedName("nama_desa")
    public String nama_desa;

    @SerializedName("name")
    public String name;

    @SerializedName("gender")
    public String gender;

    @SerializedName("sekolah_siswa_nisn")
    public String sekolah_siswa_nisn;

    @SerializedName("sekolah_siswa_kelas")
    public String sekolah_siswa_kelas;

    @SerializedName("sekolah_siswa_nipd")
    public String sekolah_siswa_nipd;

    @SerializedName("sekolah_guru_jabatan")
    public String sekolah_guru_jabatan;

    @SerializedName("sekolah_guru_nip")
    public String sekolah_guru_nip;

    @SerializedName("tanggal_absensi")
    public String tanggal_absensi;

}
