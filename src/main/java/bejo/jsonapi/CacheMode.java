package bejo.jsonapi;

/**
 * How GetterAsync uses the response cache: OFF_CACHE network only; ALWAYS reads the cached file
 * when present, else fetches and writes; OFFLINE_READ reads the cached file when present, else
 * fetches without writing; OFFLINE_WRITE always fetches and writes on HTTP 200.
 */
public enum CacheMode
{
    OFF_CACHE,
    ALWAYS,
    OFFLINE_READ,
    OFFLINE_WRITE
}
