/*
 * Splits a message at each JSON part the regex finds, converting the legacy text between parts and
 * each label separately, so the returned array keeps the message order. Hover and click events are
 * set only on the label components, never on the plain text around them.
 */
package me.swift.regiontimedbox.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

/**
 * Turns a line holding ['json|hover=TEXT|json|run=COMMAND']LABEL[/json] parts into chat
 * components: the text outside the parts stays legacy-coloured text, and each LABEL gets its hover
 * text and click command.
 */
public class JsonMessageConverter {

    public static final JsonMessageConverter DEFAULT = new JsonMessageConverter();

    /**
     * Both groups are lazy, so two parts on one line match separately instead of one match running
     * from the first opening tag to the last [/json].
     */
    private static final Pattern JSON_PART = Pattern.compile("\\['json\\|(.*?)'](.*?)\\[/json]");

    public BaseComponent[] convert(@NonNull String message) {
        final List<BaseComponent> components = new ArrayList<>();
        final Matcher matcher = JSON_PART.matcher(message);
        int textStart = 0;

        while (matcher.find()) {
            // Takes the text from the end of the previous match up to this part, so nothing
            // between two parts is lost.
            components.addAll(Arrays.asList(TextComponent.fromLegacyText(message.substring(textStart, matcher.start()))));

            HoverEvent hoverEvent = null;
            ClickEvent clickEvent = null;
            // The options are split by "|json|", each one a key=value pair.
            for (final String option : matcher.group(1).split("\\|json\\|")) {
                if (option.startsWith("hover="))
                    hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(option.substring(6))));
                else if (option.startsWith("run="))
                    clickEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, option.substring(4));
            }

            // A label with several colours gives several components, and each gets the same
            // events; an option missing from the part leaves its event null.
            for (final BaseComponent label : TextComponent.fromLegacyText(matcher.group(2))) {
                label.setHoverEvent(hoverEvent);
                label.setClickEvent(clickEvent);
                components.add(label);
            }
            textStart = matcher.end();
        }
        // Adds the text after the last part, or the whole message when no part matched.
        components.addAll(Arrays.asList(TextComponent.fromLegacyText(message.substring(textStart))));

        return components.toArray(new BaseComponent[0]);
    }

}
