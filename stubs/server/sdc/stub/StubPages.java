/*
 * Stand-in for the app's community and user-centre servers, for tests and the start: the small
 * HTML pages of the user centre and the app download pages, generated PNG pictures and the
 * update package.
 */
package sdc.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StubPages {
	private StubPages() {
	}

	static String agreement() {
		return page("SDC 用户协议", "<h2>SDC 用户协议</h2>"
				+ "<p>欢迎使用 SDC。注册并使用本社区，即表示你同意遵守本协议。</p>"
				+ "<p>一、请文明发言，不发布违法、侵权、广告或骚扰他人的内容。</p>"
				+ "<p>二、你发布的文字、图片和视频由你本人负责，社区有权删除违规内容。</p>"
				+ "<p>三、请妥善保管账号和密码，因个人原因造成的损失由你自行承担。</p>"
				+ "<p>四、我们会保护你的个人信息，不会向无关第三方透露。</p>");
	}

	static String retrievePassword() {
		return page("找回密码", "<h2>找回密码</h2>"
				+ "<p>请输入注册时使用的邮箱，我们会把重设密码的链接发送到该邮箱。</p>"
				+ "<form method=\"get\" action=\"confirm_account.jsp\">"
				+ "<p><input type=\"email\" name=\"email\" placeholder=\"邮箱\"></p>"
				+ "<p><button type=\"submit\">下一步</button></p></form>");
	}

	static String pleaseLogIn() {
		return page("个人主页", "<h2>请先登录</h2><p>登录信息已失效，请在应用中重新登录后再查看个人主页。</p>");
	}

	static String personal(String nickname, String email) {
		return page("个人主页", "<h2>" + escape(nickname) + " 的个人主页</h2>"
				+ "<p>昵称：" + escape(nickname) + "</p><p>邮箱：" + escape(email) + "</p>");
	}

	static byte[] appPage(String name, String description) {
		return page(name + " 下载", "<h2>" + escape(name) + "</h2><p>" + escape(description)
				+ "</p><p>安装包正在准备中，敬请期待。</p>").getBytes(Charset.forName("UTF-8"));
	}

	/** A solid square of the given colour as PNG bytes. */
	static byte[] png(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The update package at the address ver_check hands out: a zip, as an APK is, with the version. */
	static byte[] apk(int version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(String.valueOf(version).getBytes(Charset.forName("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
