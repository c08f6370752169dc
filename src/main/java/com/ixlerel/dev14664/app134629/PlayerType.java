package com.ixlerel.dev14664.app134629;

/** How the players play remote tracks: STREAM plays them as they download. */
enum PlayerType {
    STREAM
}
