/*
 * Stores ten string values as a plain serializable bean: each setter keeps exactly the string it
 * is given and each getter returns it, with no parsing, validation, defaults or derived values.
 * Any field never set reads as null.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * The registered device: make (id), model (title), OS version (description), name (releaseDate),
 * unique id (language), type (genre), DRM device id and type (writer, cast), and the guid the
 * server gives it (country).
 */
public class ContentDetails implements Serializable {

    /**
     * None of the fields are checked. An empty string, a null or a malformed value is stored as it
     * arrives, so every reader must handle null and unexpected text itself.
     */
    private String id;
    private String title;
    private String description;
    private String language;
    private String releaseDate;
    private String genre;
    private String writer;
    private String cast;
    private String country;
    /**
     * Director is stored and returned like the other nine fields. Nothing in this class reads it
     * or combines it with another field.
     */
    private String director;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }
}
