/*
 * Stand-in for SparkleMotion's Decor (com.ifttt.sparklemotion): a view laid over (or behind) the
 * pager, shown on its pages, optionally drawn through a hardware layer.
 */
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * Copies a builder's view, pages and flags into a decor; the builder rejects a null view and
 * defaults to all pages.
 */
public class Decor {
    final View contentView;
    final Page page;
    final boolean withLayer;
    final boolean behindViewPage;

    private Decor(Builder builder) {
        this.contentView = builder.contentView;
        this.page = builder.page;
        this.withLayer = builder.withLayer;
        this.behindViewPage = builder.behindViewPage;
    }

    public static class Builder {
        private final View contentView;
        private Page page = Page.allPages();
        private boolean withLayer;
        private boolean behindViewPage;

        public Builder(View contentView) {
            if (contentView == null) {
                throw new IllegalArgumentException("A Decor needs a content view");
            }
            this.contentView = contentView;
        }

        public Builder setPage(Page page) {
            this.page = page;
            return this;
        }

        public Builder withLayer() {
            this.withLayer = true;
            return this;
        }

        public Builder behindViewPage() {
            this.behindViewPage = true;
            return this;
        }

        public Decor build() {
            return new Decor(this);
        }
    }
}
