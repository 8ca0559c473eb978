/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): where and how long the SDK keeps its log files; POSLinkSemi holds the last one set.
 */
package com.pax.poscore;

public class LogSetting {
    public enum LogLevel { ERROR, WARN, INFO, DEBUG }

    private boolean enable;
    private LogLevel level = LogLevel.ERROR;
    private int days;
    private String fileName;
    private String filePath;

    public void setEnable(boolean enable) { this.enable = enable; }
    public void setLevel(LogLevel level) { this.level = level; }
    public void setDays(int days) { this.days = days; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFilePath(String filePath) { this.filePath = filePath; }

    public boolean isEnable() { return enable; }
    public LogLevel getLevel() { return level; }
    public int getDays() { return days; }
    public String getFileName() { return fileName; }
    public String getFilePath() { return filePath; }
}
