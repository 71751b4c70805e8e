/*
 * Masks listed keywords in text. buildPattern URL-encodes each non-blank keyword, escapes it for
 * regex use and joins the results with "|" into one case-insensitive pattern. It also records each
 * keyword in a character trie. filterText URL-encodes the input and replaces every match with
 * "***". It then decodes the result, so matching happens on the encoded form of both sides. If no
 * pattern was built or the list is empty, text passes through unchanged.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.utils.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordFilter {
    /**
     * Trie of nested HashMaps keyed by Character. Each node's "isEnd" is "1" when a keyword ends
     * there and "0" otherwise, so keywords with a common prefix share nodes.
     */
    private HashMap wordTree;
    private int index;
    private Pattern pattern;
    private List words;

    public KeywordFilter() {
        this.index = 1;
        this.wordTree = new HashMap();
    }

    public final void buildPattern(List words) {
        this.words = words;
        StringBuffer t_sb = new StringBuffer();
        int t_count = words.size();
        for (int i = 0; i < t_count; i++) {
            String t_decrypt;
            if (!StringUtil.isBlank(t_decrypt = ((String) words.get(i)).trim())) {
                String t_origin;
                if (!StringUtil.isBlank(t_origin = ((String) words.get(i)).trim())) {
                    // URLEncoder turns a space into "+" and other non-alphanumerics, except ".",
                    // "-", "*" and "_", into %XX, so the text is matched in this encoded form. For
                    // example, "bad word" becomes "bad+word".
                    String t_replace = URLEncoder.encode(t_origin);
                    // Only the first matching branch of this chain runs. For "bad+word" that is
                    // the "+" branch, giving bad\+word.
                    if (t_replace.contains("*")) {
                        t_replace = t_replace.replace("*", "\\*");
                    } else if (t_replace.contains(".")) {
                        t_replace = t_replace.replace(".", "\\.");
                    } else if (t_replace.contains("?")) {
                        t_replace = t_replace.replace("?", "\\?");
                    } else if (t_replace.contains("+")) {
                        t_replace = t_replace.replace("+", "\\+");
                    } else if (t_replace.contains("$")) {
                        t_replace = t_replace.replace("$", "\\$");
                    } else if (t_replace.contains("^")) {
                        t_replace = t_replace.replace("^", "\\^");
                    } else if (t_replace.contains("[")) {
                        t_replace = t_replace.replace("[", "\\[");
                    } else if (t_replace.contains("]")) {
                        t_replace = t_replace.replace("]", "\\]");
                    } else if (t_replace.contains("(")) {
                        t_replace = t_replace.replace("(", "\\(");
                    } else if (t_replace.contains(")")) {
                        t_replace = t_replace.replace(")", "\\)");
                    } else if (t_replace.contains("{")) {
                        t_replace = t_replace.replace("{", "\\{");
                    } else if (t_replace.contains("}")) {
                        t_replace = t_replace.replace("}", "\\}");
                    } else if (t_replace.contains("|")) {
                        t_replace = t_replace.replace("|", "\\|");
                    } else if (t_replace.contains("/")) {
                        t_replace = t_replace.replace("/", "\\/");
                    } else if (t_replace.contains("\\")) {
                        t_replace = t_replace.replace("\\", "\\\\");
                    }
                    t_sb = t_sb.append(t_replace);
                    // Reduces to i != t_count - 1: "|" follows every word whose index is not the
                    // last.
                    if ((i == 0 || i != t_count - 1) && i != t_count - 1) {
                        t_sb.append("|");
                    }
                }
                // Walks or extends the trie one character at a time, creating a node marked "0"
                // for each new character and marking the node of the last character "1".
                HashMap t_tree = this.wordTree;
                for (int j = 0; j < t_decrypt.length(); j++) {
                    char t_char = t_decrypt.charAt(j);
                    if (t_tree.get(t_char) != null) {
                        t_tree = (HashMap) t_tree.get(t_char);
                    } else {
                        HashMap t_node = new HashMap();
                        t_node.put("isEnd", "0");
                        t_tree.put(t_char, t_node);
                        t_tree = t_node;
                    }
                    if (j == t_decrypt.length() - 1) {
                        t_tree.put("isEnd", "1");
                    }
                }
            }
        }
        try {
            // Flag 2 is Pattern.CASE_INSENSITIVE. If compilation fails, pattern stays at its
            // previous value, null on a fresh filter, and filterText then returns text unchanged.
            this.pattern = Pattern.compile(t_sb.toString(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public final String filterText(String text) {
        if (this.pattern == null) {
            return text;
        }
        if (this.words == null || this.words.size() == 0) {
            return text;
        }
        String t_result;
        try {
            // Example: with pattern bad\+word, "a bad word!" encodes to "a+bad+word%21", is
            // replaced to "a+***%21" and decodes to "a ***!"; "*" is unaffected by decoding.
            Matcher t_matcher = this.pattern.matcher(URLEncoder.encode(text));
            t_result = t_matcher.replaceAll("***");
            t_result = URLDecoder.decode(t_result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, for example while decoding, returns the original text unmasked.
            t_result = text;
        }
        return t_result;
    }
}
