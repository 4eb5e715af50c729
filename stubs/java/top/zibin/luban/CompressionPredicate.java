package top.zibin.luban;

/**
 * Stand-in for Luban's filter (top.zibin.luban), written from this app's calls: whether a path
 * is to be compressed (false passes the file through as it is).
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
