/*
 * 替身：单独启动后台服务器的替身（stand-in for the app's backend server），供人手动使用。
 * 端口取自 src/main/assets/interfaceurl.xml（应用的 http 地址），或第一个参数。
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main {

	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/interfaceurl.xml")), "UTF-8");
			Matcher m = Pattern.compile("name=\"http\"\\s+content=\"http://[^:\"]+:(\\d+)").matcher(settings);
			if (!m.find()) {
				throw new IllegalStateException("no http address with a port in interfaceurl.xml");
			}
			port = Integer.parseInt(m.group(1));
		}
		new StubServer(port).start();
		Thread.currentThread().join();
	}
}
