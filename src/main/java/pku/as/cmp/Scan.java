/*
 * Splits a query string into tokens for a query language with SELECT/FROM/WHERE keywords and
 * numbered ? parameters. getNodes rewinds the character cursor and calls getType until it returns
 * -1. Each getType call skips whitespace, reads one token into tokenStr and returns its type code,
 * using getNext and putback for one character of lookahead. Each token becomes a MyNode holding
 * the type and text, gathered in col and returned as an array.
 */
package pku.as.cmp;

import java.util.ArrayList;
import java.util.Collection;

public class Scan
{
    /**
     * A keyword's index is its token type, and getType returns fixed codes for single-character
     * operators that must match the positions here, for example "(" at 31 and "=" at 44.
     */
    final String keyWord[] =
            {"SELECT", "FROM", "WHERE", "DISTINCT", "OBJECT", "NULL", "TRUE",
            "FALSE", "NOT", "AND", "OR", "BETWEEN", "LIKE", "IN", "AS",
            "UNKNOWN", "EMPTY", "MEMBER", "OF", "IS", "ESCAPE", "CONCAT",
            "SUBSTRING", "LOCATE", "LENGTH", "ABS", "SQRT", "ORDER", "BY", "ASC",
            "DESC",
            "(",
            ")",
            "<",
            ">",
            "<=",
            ">=",
            "<>",
            "+",
            "-",
            "*",
            "/",
            ".",
            ",",
            "="};

    /**
     * getNodes does not clear it, so a second call on the same Scan returns the first call's nodes
     * ahead of the new ones.
     */
    Collection col = new ArrayList();

    /**
     * Holds the text of the token most recently read by getType, which starts a fresh buffer on
     * each call.
     */
    StringBuffer tokenStr;
    int tokenInt;

    public Scan(String src)
    {
        chr = src.toCharArray();
    }

    public MyNode[] getNodes()
    {
        ind = 0;
        for (int tp = this.getType(); tp != -1;
             tp = this.getType())
        {
            MyNode node = new MyNode();
            node.type = tp;
            node.content = tokenStr.toString();

            //ORDER BY的特殊处理
            if ("orderby".equalsIgnoreCase(node.content))
            {
                // "orderby" written as one word, in any case, is read as an identifier. It is
                // replaced by ORDER and BY nodes, types 27 and 28, so later stages see the same
                // tokens as for "ORDER BY".
                MyNode tempNode = new MyNode();
                tempNode.type = 27; // ORDER
                tempNode.content = "ORDER";
                col.add(tempNode);

                tempNode = new MyNode();
                tempNode.type = 28; // BY
                tempNode.content = "BY";
                col.add(tempNode);
            }
            else
            {
                col.add(node);
            }
        }
        return (MyNode[]) col.toArray(new MyNode[0]);
    }

    // Token types 0-44 are indices into keyWord; 45 identifier, 46 integer,
    // 47 decimal, 48 quoted literal, 49 parameter, -1 end or error
    int getType()
    {
        tokenStr = new StringBuffer();
        char temp = this.getNext();
        while (Character.isWhitespace(temp))
        {
            temp = this.getNext();
        }
        // getNext returns this character as its end marker, so end of input yields -1 and stops
        // getNodes.
        if (temp == '\uffff')
        {
            return -1;
        }
        tokenStr.append(temp);
        switch (temp)
        { //check for character
        case '?':
            // "?12" gives type 49 with text "?12"; a missing digit is only printed, so a lone "?"
            // still comes out as type 49.
            temp = this.getNext();
            try
            {
                if (!Character.isDigit(temp))
                {
                    throw new Exception("digit should appear here");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            while (Character.isDigit(temp))
            {
                tokenStr.append(temp);
                temp = this.getNext();
            }
            // Pushes back the first non-digit so it starts the next token.
            this.putback();
            return 49;

        case '\'':
            // The text keeps both quotes: 'ab' gives "'ab'" with type 48. If input ends before a
            // closing quote, break leads to the error path with the end marker, which returns -1.
            temp = this.getNext();
            while (temp != '\'' && temp != '\uffff')
            {
                tokenStr.append(temp);
                temp = this.getNext();
            }
            if (temp == '\'')
            {
                tokenStr.append(temp);
                return 48;
            }
            break;

        case '(':
            return 31;
        case ')':
            return 32;
        case '*':
            return 40;
        case '+':
            return 38;
        case '-':
            return 39;
        case '=':
            return 44;
        case '<':
            // One character of lookahead: "<=" gives 35, "<>" gives 37, and otherwise the
            // character is pushed back and "<" gives 33.
            temp = this.getNext();
            if (temp == '=')
            {
                tokenStr.append(temp);
                return 35;
            }
            else if (temp == '>')
            {
                tokenStr.append(temp);
                return 37;
            }
            else
            {
                this.putback();
                return 33;
            }
        case '>':
            temp = this.getNext();
            if (temp == '=')
            {
                tokenStr.append(temp);
                return 36;
            }
            else
            {
                this.putback();
                return 34;
            }
        case ',':
            return 43;
        case '.':
            return 42;
        case '/':
            return 41;
        default:
        }
        //check for grammar
        if (Character.isJavaIdentifierStart(temp))
        {
            // The word is compared case-insensitively with every keyWord entry, so "select" gives
            // 0 and a word matching none, such as "name", gives 45.
            temp = this.getNext();
            while (Character.isJavaIdentifierPart(temp))
            {
                tokenStr.append(temp);
                temp = this.getNext();
            }
            this.putback();
            for (int i = 0; i < keyWord.length; i++)
            {
                if (keyWord[i].compareToIgnoreCase(tokenStr.toString()) == 0)
                {
                    return i;
                }
            }
            return 45;
        }
        if (Character.isDigit(temp))
        {
            // "12" gives 46 and "12.5" gives 47. "12." also gives 47 with text "12.", because the
            // dot is taken as part of the number rather than as token 42.
            temp = this.getNext();
            while (Character.isDigit(temp))
            {
                tokenStr.append(temp);
                temp = this.getNext();
            }
            if (temp == '.')
            {
                tokenStr.append(temp);
                temp = this.getNext();
                while (Character.isDigit(temp))
                {
                    tokenStr.append(temp);
                    temp = this.getNext();
                }
                this.putback();
                return 47;
            }
            else
            {
                this.putback();
                return 46;
            }
        }
        try
        {
            // Any other character, such as '#', is printed and returns -1, which getNodes treats
            // as the end, so the rest of the input is dropped.
            throw new Exception("unexpected word " + temp + " here");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    char chr[];
    int ind;

    char getNext()
    {
        // Past the end ind still advances, so a following putback restores it and later reads keep
        // returning the end marker.
        if (ind >= chr.length)
        {
            ind++;
            return '\uffff';
        }
        return chr[ind++];
    }

    void putback()
    {
        ind--;
    }
}
