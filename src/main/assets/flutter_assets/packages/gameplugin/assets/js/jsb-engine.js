// Placeholder for the game plugin's jsb-engine.js (the Cocos engine's script is not available).
