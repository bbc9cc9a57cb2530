/*
 * Part of the backend replacement (see WtktServer): the web pages the app opens and the images
 * whose URLs the server hands out. Pages are plain HTML built from the State; their links use the
 * app:// bridge that the app's MyWebView handles. Images are small solid placeholders, or the
 * photos users uploaded.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Pages {

    static final String HOST = "http://203.0.113.10:19780";
    private final State state;

    Pages(State state) {
        this.state = state;
    }

    /** The address of a placeholder image of the given colour (RRGGBB). */
    static String image(String color) {
        return HOST + "/img/" + color + ".png";
    }

    WtktServer.Response get(String path, String rawQuery) {
        Map<String, String> query = query(rawQuery);
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new WtktServer.Response(200, "image/png", placeholder(path.substring(5, path.length() - 4)));
        }
        byte[] photo = state.images.get(path);
        if (photo != null) {
            return new WtktServer.Response(200, "image/jpeg", photo);
        }
        String body = page(path, query);
        if (body == null) {
            return new WtktServer.Response(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return new WtktServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String page(String path, Map<String, String> query) {
        switch (path) {
            case "/appBanner.html":
                return "<a href=\"" + browser("/mdiscovery.html", "发现") + "\"><img src=\"" + image("5b8def")
                        + "\" width=\"100%\"></a>";
            case "/mdiscovery.html":
                StringBuilder discover = new StringBuilder("<h3>发现</h3>");
                discover.append(link("app://baike", "分期百科")).append(link("app://introduction", "平台介绍"));
                for (State.Agency agency : state.agencies) {
                    discover.append(link(browser("/magency.html?id=" + agency.id, agency.name), agency.name));
                }
                return discover.toString();
            case "/magency.html":
                return agency(query.get("id"));
            case "/mcourseDetails.html":
                return course(query.get("id"));
            case "/h5/baike.html":
                return "<h3>平台介绍</h3><p>教育分期平台：先上课，后付款。学费由平台付给培训机构，学员按月还款。</p>"
                        + link("app://baike", "常见问题");
            case "/mrunningAccount.html":
                return statement(state.users.get(query.get("user_id")));
            case "/eduapp/protocol/applyInstallmentProtocol":
                return contract(query.get("bidId"));
            default:
                return null;
        }
    }

    /** The user's account movements, newest first. */
    private String statement(State.User user) {
        if (user == null) {
            return "<p>请先登录</p>";
        }
        StringBuilder page = new StringBuilder("<h3>我的明细</h3><p>可用余额 " + user.balance.toPlainString() + " 元</p><table>");
        for (int i = user.statement.size() - 1; i >= 0; i--) {
            State.Entry entry = user.statement.get(i);
            page.append("<tr><td>").append(Money.day(entry.time)).append("</td><td>").append(entry.title)
                    .append("</td><td>").append(entry.amount.signum() > 0 ? "+" : "").append(entry.amount.toPlainString())
                    .append("</td><td>").append(entry.balance.toPlainString()).append("</td></tr>");
        }
        return page.append("</table>").toString();
    }

    /** The installment contract of a loan, with its amount, course and term. */
    private String contract(String bidId) {
        State.Bid bid = bidId == null || !bidId.matches("\\d+") ? null : state.bids.get(Long.valueOf(bidId));
        if (bid == null) {
            return null;
        }
        State.User user = state.users.get(bid.userId);
        int[] period = Apply.period(bid.periodId);
        return "<h3>教育分期合同</h3><p>借款人：" + (user.realName == null ? user.mobile : user.realName) + "</p><p>培训机构："
                + state.agency(bid.agencyId).name + "，课程：" + state.course(bid.courseId).className + "</p><p>分期金额："
                + bid.amount.toPlainString() + " 元，共 " + period[1] + " 期，每月服务费率 " + Apply.RATE.movePointRight(2)
                + "%。</p><p>平台将学费付给培训机构，借款人按期从账户余额或签约的银行卡还款。</p>";
    }

    /** A link the app opens in its own web page screen. */
    static String browser(String path, String title) {
        return "app://browser?url=" + encode(HOST + path) + "&title=" + encode(title);
    }

    static String apply(State.Agency agency) {
        return link("app://apply?agencyId=" + agency.id + "&agencyName=" + encode(agency.name), "申请分期");
    }

    /** An agency by its id or its school's id, with its courses. */
    private String agency(String id) {
        for (State.Agency agency : state.agencies) {
            if (String.valueOf(agency.id).equals(id) || String.valueOf(agency.schoolId).equals(id)) {
                StringBuilder page = new StringBuilder("<h3>" + agency.name + "</h3><p>" + agency.schoolName
                        + "，评分 " + agency.rank + "</p>");
                for (State.Course course : state.courses) {
                    if (course.agencyId == agency.id) {
                        page.append(link(HOST + "/mcourseDetails.html?id=" + course.id, course.className));
                    }
                }
                return page.append(apply(agency)).toString();
            }
        }
        return null;
    }

    /** A course with its price, the way to apply, and the content the app may share. */
    private String course(String id) {
        for (State.Course course : state.courses) {
            if (String.valueOf(course.id).equals(id)) {
                State.Agency agency = state.agency(course.agencyId);
                String share = "{operation:'shareContent',content:{shareTitle:'" + course.className
                        + "',shareContent:'" + agency.name + "',shareUrlString:'" + HOST + "/mcourseDetails.html?id="
                        + course.id + "',shareIconUrlString:'" + image("87ceeb") + "'}}";
                return "<h3>" + course.className + "</h3><p>" + agency.name + "，学费 " + course.learnAmount
                        + " 元</p>" + apply(agency)
                        + "<script>document.addEventListener('WebViewJavascriptBridgeReady',function(){"
                        + "WebViewJavascriptBridge.registerHandler('NativeToJsHandler',function(data){});"
                        + "WebViewJavascriptBridge.callHandler('JsToNativeHandler'," + share + ");});</script>";
            }
        }
        return null;
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] placeholder(String color) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb;
        try {
            rgb = Color.decode("#" + color).getRGB();
        } catch (NumberFormatException e) {
            rgb = Color.LIGHT_GRAY.getRGB();
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
