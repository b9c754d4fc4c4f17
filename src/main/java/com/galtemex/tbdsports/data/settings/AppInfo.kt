package com.galtemex.tbdsports.data.settings

object AppInfo {
    const val APP_NAME = "TBDSports"

    const val PACKAGE_NAME = "com.galtemex.tbdsports"

    /** Support contact address. */
    const val SUPPORT_EMAIL = "support@app-support.example"

    /** Google Play listing URL. */
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.galtemex.tbdsports"

    /**
     * Official site or landing page. Leave blank to hide its support row.
     */
    const val WEBSITE_URL = "https://www.app-site.example/"

    /** Public contact channel (Telegram). Leave blank to hide its support row. */
    const val TELEGRAM_URL = "https://t.me/app_channel_example"

    /** Social / channel links; blank ones are left out. */
    const val FACEBOOK_URL = ""

    const val YOUTUBE_URL = ""

    /** Full-width footer line. */
    const val COPYRIGHT_LINE = "© 2026 TBDSports. All rights reserved."

    /**
     * Paragraphs of the copyright / disclaimer text (stream URLs are third-party).
     */
    val COPYRIGHT_PARAGRAPHS: List<String> = listOf(
        "This application does not host, own, or broadcast any media content. All streaming URLs displayed within the app are publicly available from third-party sources on the internet. The app only provides a platform for accessing those streams.",
        "All trademarks, logos, channel names, and media content belong to their respective owners. We do not claim ownership of any third-party content.",
        "If you believe any content infringes your rights or have any concerns, please contact us. We will review and address valid requests as soon as possible."
    )

    /** Full disclaimer text. */
    val LEGAL_DISCLAIMER: String
        get() = buildString {
            // Gives the heading, a blank line, then the paragraphs separated by blank lines. It is
            // rebuilt on every access.
            append("Copyright Notice\n\n")
            append(COPYRIGHT_PARAGRAPHS.joinToString("\n\n"))
        }

    data class SocialLink(
        val label: String,
        val url: String
    )

    data class SupportLink(
        val title: String,
        val subtitle: String,
        val url: String
    )

    /**
     * Rebuilt on every read, in the order Facebook then YouTube. Whitespace-only URLs are dropped,
     * so with both empty this is an empty list.
     */
    val socialLinks: List<SocialLink>
        get() = listOfNotNull(
            FACEBOOK_URL.takeIf { it.isNotBlank() }?.let { SocialLink("Facebook", it) },
            YOUTUBE_URL.takeIf { it.isNotBlank() }?.let { SocialLink("YouTube", it) }
        )

    /** Optional web / Telegram rows when URLs are set. */
    val supportLinks: List<SupportLink>
        get() = buildList {
            // When both URLs are set, the Telegram row always comes first. A whitespace-only value
            // hides the row, same as an empty one.
            if (TELEGRAM_URL.isNotBlank()) {
                add(
                    SupportLink(
                        title = "Join us on Telegram",
                        subtitle = "Get updates & support",
                        url = TELEGRAM_URL
                    )
                )
            }
            if (WEBSITE_URL.isNotBlank()) {
                add(
                    SupportLink(
                        title = "Official website",
                        subtitle = "Download & news",
                        url = WEBSITE_URL
                    )
                )
            }
        }
}
