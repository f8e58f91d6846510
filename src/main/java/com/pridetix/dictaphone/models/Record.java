package com.pridetix.dictaphone.models;

/**
 * One recording: its file name, date text and file path, and whether it is still being joined or
 * is playing. Equality is identity, so a reloaded list holds records that differ from the old ones.
 */
public class Record {
    private String name;
    private String date;
    private String dataSource;
    private boolean loading;
    private boolean playing;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
