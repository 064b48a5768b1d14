package pku.as.utility.concurrent;

/**
 * A hash map for concurrent use whose iterators stay valid while entries are
 * removed (the util.concurrent class, over java.util.concurrent). Null keys
 * and values are not allowed.
 */
public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap
{
}
