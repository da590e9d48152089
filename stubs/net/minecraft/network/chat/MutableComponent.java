// Stand-in for Minecraft's MutableComponent: chat text whose style and siblings can be added to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();
    private Integer color;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(List.of(formats));
        return this;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translated());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** The key's text with the args put in for %s, %1$s and %% as the game does; the bare text when it is malformed. */
    private String translated() {
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int at = 0, next = 0;
        while (m.find()) {
            String plain = template.substring(at, m.start());
            if (plain.indexOf('%') >= 0) return template;
            out.append(plain);
            at = m.end();
            if (m.group(1) == null && m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int k = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (!m.group(2).equals("s") || k < 0 || k >= args.length) return template;
            out.append(args[k] instanceof Component c ? c.getString() : String.valueOf(args[k]));
        }
        String rest = template.substring(at);
        return rest.indexOf('%') >= 0 ? template : out.append(rest).toString();
    }

    @Override
    public ComponentContents getContents() {
        // Each call builds a new contents object; a Minecraft component holds one and returns that
        // same object.
        return key == null ? new net.minecraft.network.chat.contents.PlainTextContents(text)
                : new net.minecraft.network.chat.contents.TranslatableContents(key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent out = new MutableComponent(text, key, args);
        out.style.addAll(style);
        out.color = color;
        out.siblings.addAll(siblings);
        return out;
    }
}
