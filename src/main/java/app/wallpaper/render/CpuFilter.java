/*
 * A FileFilter that accepts a file only when its whole name is cpu followed by one or more digits,
 * so names such as cpufreq or cpu0a are rejected.
 */
package app.wallpaper.render;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Accepts the per-core folders cpu0, cpu1, … of /sys/devices/system/cpu. */
final class CpuFilter implements FileFilter {
	private static final Pattern CORE = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File file) {
		return CORE.matcher(file.getName()).matches();
	}
}
