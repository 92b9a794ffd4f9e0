// Stand-in for Minecraft's MutableComponent. getString() is the plain text; toString() is the chat line
// the host prints, where a part with a click event shows its command: [Inspect -> /identity inspect <uuid>].
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    // Formatting only changes how the real game draws the text.
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        return render(false);
    }

    @Override
    public String toString() {
        return render(true);
    }

    private String render(boolean chat) {
        String result = text;
        if (key != null) {
            String pattern = Language.getInstance().getOrDefault(key);
            Object[] values = Arrays.stream(args)
                    .map(arg -> arg instanceof MutableComponent part ? part.render(chat) : String.valueOf(arg))
                    .toArray();
            try {
                result = String.format(Locale.ROOT, pattern, values);
            } catch (IllegalFormatException malformed) {
                result = pattern;
            }
        }
        ClickEvent click = style.getClickEvent();
        return chat && click != null ? "[" + result + " -> " + click.getValue() + "]" : result;
    }
}
