package com.yahoo.canvass.stream.data.entity.label

data class UserLabelsConfig(
        var composeMessageText: String = "",
        var composeUserLabels: List<ComposeUserLabel> = listOf(),
        var streamUserLabels: List<MessageUserLabel> = listOf(),
        var multiSelect: Boolean = false
){
    /**
     * Runs only at construction, so later changes to composeUserLabels never re-derive the stream
     * labels.
     */
    init {
        // Without explicit stream labels, derive them from the compose labels
        if (streamUserLabels.isEmpty()){
            // Derived labels keep name, text, image, text and background colors; the outline
            // color is dropped.
            streamUserLabels = composeUserLabels.map {
                MessageUserLabel (
                        it.name,
                        it.displayText,
                        it.displayImageId,
                        it.textColor,
                        it.backgroundColor)
            }
        }
    }
}
