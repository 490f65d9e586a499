package app.logging.core;

public enum LogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error
}
