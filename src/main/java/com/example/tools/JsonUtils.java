/*
 * Pretty-prints JSON text one character at a time, without parsing it. A running depth counter
 * sets how many tabs follow each inserted line break. For example, {"a":[1,2]} becomes {, then a
 * line with one tab and "a": [, then 1, and 2 each on a line with two tabs, then ] after one tab,
 * then }.
 */
package com.example.tools;

public class JsonUtils {
    public static String stringToJSON(String str) {
        StringBuffer sb = new StringBuffer();

        // Holds the previous character, used only to keep an empty array on one line.
        char last = '\0';
        char current = '\0';
        int indent = 0;

        for (int j = 0; j < str.length(); j++) {
            last = current;
            current = str.charAt(j);

            // Braces, brackets and commas break the line and re-indent; a colon gets a trailing
            // space; every other character is copied unchanged.
            switch (current) {
                case '{':
                    indent++;
                    sb.append(current + "\n");
                    sb.append(getSpaceOrTab(indent));
                    break;
                case '}':
                    // Depth drops before the break, so the closing brace lines up with its opening
                    // line.
                    indent--;
                    sb.append("\n");
                    sb.append(getSpaceOrTab(indent));
                    sb.append(current);
                    break;
                case '[':
                    indent++;
                    // an empty array stays on one line
                    if (j + 1 < str.length() && str.charAt(j + 1) == ']') {
                        sb.append(current);
                    } else {
                        sb.append(current + "\n");
                        sb.append(getSpaceOrTab(indent));
                    }
                    break;
                case ']':
                    indent--;
                    // For "[]" the opening bracket printed no break, so the closing one joins it;
                    // the depth still goes up and back down by one.
                    if (last == '[') {
                        sb.append(current);
                    } else {
                        sb.append("\n" + getSpaceOrTab(indent) + current);
                    }
                    break;
                case ',':
                    sb.append(current + "\n");
                    sb.append(getSpaceOrTab(indent));
                    break;
                case ':':
                    sb.append(current + " ");
                    break;
                case '/':
                    // slashes are dropped
                    sb.append("");
                    break;
                default:
                    sb.append(current);
            }

        }
        return sb.toString();
    }

    /**
     * Returns tabnum tab characters; zero or a negative count gives an empty string.
     */
    private static String getSpaceOrTab(int tabnum) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0 ; i < tabnum ; i++)
        {
            buffer.append('\t');
        }
        return  buffer.toString();
    }
}
