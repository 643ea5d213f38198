package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in (see README.txt): text found in an image, as blocks of lines of elements (words), each
 * with its text and bounding box.
 */
public class FirebaseVisionText {

    private final String mText;
    private final List<TextBlock> mTextBlocks;

    public FirebaseVisionText(String text, List<TextBlock> textBlocks) {
        mText = text;
        mTextBlocks = textBlocks;
    }

    public String getText() {
        return mText;
    }

    public List<TextBlock> getTextBlocks() {
        return mTextBlocks;
    }

    /** Text, and where it is in the image. */
    public static class Text {
        private final String mText;
        private final Rect mBoundingBox;

        public Text(String text, Rect boundingBox) {
            mText = text;
            mBoundingBox = boundingBox;
        }

        public String getText() {
            return mText;
        }

        public Rect getBoundingBox() {
            return mBoundingBox;
        }
    }

    /** A word. */
    public static class Element extends Text {
        public Element(String text, Rect boundingBox) {
            super(text, boundingBox);
        }
    }

    /** A line of words. */
    public static class Line extends Text {
        private final List<Element> mElements;

        public Line(String text, Rect boundingBox, List<Element> elements) {
            super(text, boundingBox);
            mElements = elements;
        }

        public List<Element> getElements() {
            return mElements;
        }
    }

    /** A paragraph: lines that go together. */
    public static class TextBlock extends Text {
        private final List<Line> mLines;

        public TextBlock(String text, Rect boundingBox, List<Line> lines) {
            super(text, boundingBox);
            mLines = lines;
        }

        public List<Line> getLines() {
            return mLines;
        }
    }
}
