// Placeholder for the game plugin's jsb-builtin.js (the Cocos engine's script is not available).
