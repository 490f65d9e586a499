// Placeholder for the game plugin's tt-inner.js (the Cocos engine's script is not available).
