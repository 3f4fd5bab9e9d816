// Stand-in for the Tencent OCR server (ocr_generalocr), which cannot be had here: see the class comment.
package com.tencent.ocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent OCR server (ocr_generalocr). It answers the form TencentOcrUtil posts
 * (app_id, nonce_str, time_stamp, image = Base64 JPEG, sign) with the JSON it parses, one item per
 * text line, recognised by Debian's tesseract. The app id and signature are not checked.
 * The app posts to the system property "ocr.url"; point it at getUrl().
 */
public class OcrServer
{
    private static final String PATH = "/fcgi-bin/ocr/ocr_generalocr";

    private final HttpServer server;

    /**
     * Binds to the loopback address; port 0 takes any free port.
     */
    public OcrServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path and HTTP method reaches the handler, and the request is not checked as a POST
        // to PATH, which a real ocr_generalocr endpoint would require.
        server.createContext("/", this::handle);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String getUrl()
    {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String json;
        try
        {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            json = answer(recognize(Base64.getDecoder().decode(form.get("image"))));
        }
        catch (Exception e)
        {
            // Any failure, whether a missing image field, bad Base64 or a tesseract error, comes
            // back as HTTP 200 with ret -1 and the exception message, not the real service's
            // separate error codes.
            json = "{\"ret\":-1,\"msg\":" + quote(String.valueOf(e.getMessage())) + ",\"data\":{}}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(byte[] body)
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * Runs `tesseract <image> stdout tsv` and joins the words of each line; the box is the line's.
     */
    private static List<Line> recognize(byte[] image) throws IOException, InterruptedException
    {
        Path file = Files.createTempFile("ocr", ".jpg");
        try
        {
            Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String tsv = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            int code = process.waitFor();
            if (code != 0)
                throw new IOException("tesseract exited with " + code);

            // Columns: level page block par line word left top width height conf text.
            Map<String, Line> lines = new LinkedHashMap<>();
            for (String row : tsv.split("\n"))
            {
                String[] c = row.split("\t", -1);
                if (c.length < 12 || !c[0].matches("\\d+"))
                    continue;
                String key = c[1] + "." + c[2] + "." + c[3] + "." + c[4];
                if (c[0].equals("4"))
                    lines.put(key, new Line(Integer.parseInt(c[6]), Integer.parseInt(c[7]),
                            Integer.parseInt(c[8]), Integer.parseInt(c[9])));
                else if (c[0].equals("5") && !c[11].trim().isEmpty() && lines.containsKey(key))
                {
                    StringBuilder text = lines.get(key).text;
                    if (text.length() > 0)
                        text.append(' ');
                    text.append(c[11].trim());
                }
            }
            List<Line> result = new ArrayList<>();
            for (Line line : lines.values())
            {
                if (line.text.length() > 0)
                    result.add(line);
            }
            return result;
        }
        finally
        {
            Files.deleteIfExists(file);
        }
    }

    private static String answer(List<Line> lines)
    {
        StringBuilder json = new StringBuilder("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"item_list\":[");
        for (int i = 0; i < lines.size(); i++)
        {
            Line line = lines.get(i);
            if (i > 0)
                json.append(',');
            json.append("{\"itemstring\":").append(quote(line.text.toString()))
                    .append(",\"itemcoord\":[{\"x\":").append(line.x)
                    .append(",\"y\":").append(line.y)
                    .append(",\"width\":").append(line.width)
                    .append(",\"height\":").append(line.height)
                    .append("}]}");
        }
        return json.append("]}}").toString();
    }

    private static String quote(String text)
    {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray())
        {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        try (InputStream stream = in)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    private static final class Line
    {
        final int x;
        final int y;
        final int width;
        final int height;
        final StringBuilder text = new StringBuilder();

        Line(int x, int y, int width, int height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Manual runs: java OcrServer.java [port], then start the app with -Docr.url=<printed URL>.
     */
    public static void main(String[] args) throws IOException
    {
        OcrServer server = new OcrServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.getUrl());
    }
}
