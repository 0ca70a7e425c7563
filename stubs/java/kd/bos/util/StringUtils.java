// Host stand-in: the same text helpers under the util package.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
